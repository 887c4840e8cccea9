/*
 * Exchanges WeChat Work web-authorization results for identities. getUserinfo sends a code by GET
 * and returns who the visitor is. getUserdetail POSTs a user_ticket and returns the member's
 * sensitive details. Both build their URL from a configured MessageFormat pattern filled with the
 * corp's access token from CustomizedTokenService, and both raise a WeworkException when the
 * answer has a non-zero errcode.
 */
package cn.mirevo.wework.sdk.api;

import cn.mirevo.wework.sdk.entity.oauth2.UserDetail;
import cn.mirevo.wework.sdk.entity.oauth2.Userinfo;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.kuaike.scrm.token.service.CustomizedTokenService;

import java.text.MessageFormat;
import java.util.Collections;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 企业微信网页授权：code换取访问用户身份，user_ticket换取成员敏感信息。用企业代开发应用的access_token调用。
 */
@Slf4j
@Component
public class WwOauth2Client {

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private CustomizedTokenService customizedTokenService;

    @Value("${wework.oauth2.user_info}")
    private String userInfoUrl;

    @Value("${wework.oauth2.user_detail}")
    private String userDetailUrl;

    public Userinfo getUserinfo(String corpId, String code) {
        log.info("get oauth userinfo, corpId={}, code={}", corpId, code);
        // The pattern's {0} takes the access token and {1} takes the code, in that positional
        // order.
        String url = MessageFormat.format(userInfoUrl, customizedTokenService.getAccessToken(corpId), code);
        Userinfo result = restTemplate.getForObject(url, Userinfo.class);
        // A missing errcode counts as success, and so does a null body, which is returned as null.
        if (result != null && result.getErrCode() != null && result.getErrCode() != 0) {
            throw new WeworkException(result.getErrCode(), result.getErrMsg());
        }
        return result;
    }

    public UserDetail getUserdetail(String corpId, String userTicket) {
        log.info("get oauth userdetail, corpId={}", corpId);
        // Only {0} is filled here, because the ticket travels in the body.
        String url = MessageFormat.format(userDetailUrl, customizedTokenService.getAccessToken(corpId));
        // The ticket is sent as the JSON body {"user_ticket": ...}, not in the URL.
        UserDetail result = restTemplate.postForObject(url, Collections.singletonMap("user_ticket", userTicket),
                UserDetail.class);
        if (result != null && result.getErrCode() != null && result.getErrCode() != 0) {
            throw new WeworkException(result.getErrCode(), result.getErrMsg());
        }
        return result;
    }
}
