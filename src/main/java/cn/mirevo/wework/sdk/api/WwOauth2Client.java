package cn.mirevo.wework.sdk.api;

import cn.mirevo.wework.sdk.entity.oauth2.UserDetail;
import cn.mirevo.wework.sdk.entity.oauth2.Userinfo;

import java.util.Collections;
import java.util.function.Function;

import org.springframework.web.client.RestTemplate;

/**
 * WeChat Work web OAuth2: who authorised (by the code) and their private info (by the ticket).
 */
public class WwOauth2Client extends WeworkApiClient {

    public WwOauth2Client(RestTemplate restTemplate, String apiUrl, Function<String, String> accessToken) {
        super(restTemplate, apiUrl, accessToken);
    }

    public Userinfo getUserinfo(String corpId, String code) {
        return post(corpId, "/cgi-bin/auth/getuserinfo?code=" + code, Collections.emptyMap(), Userinfo.class);
    }

    public UserDetail getUserdetail(String corpId, String userTicket) {
        return post(corpId, "/cgi-bin/auth/getuserdetail", Collections.singletonMap("user_ticket", userTicket), UserDetail.class);
    }
}
