package cn.mirevo.wework.sdk.api.external;

import cn.mirevo.wework.sdk.api.WeworkApiClient;
import cn.mirevo.wework.sdk.entity.external.contact.ExternalContactRemark;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.function.Function;

import org.springframework.web.client.RestTemplate;

/**
 * WeChat Work's external contacts of the members.
 */
public class ExternalContactClient extends WeworkApiClient {

    public ExternalContactClient(RestTemplate restTemplate, String apiUrl, Function<String, String> accessToken) {
        super(restTemplate, apiUrl, accessToken);
    }

    /** Sets a member's remark (here the description) of an external contact. */
    public void remark(String corpId, ExternalContactRemark remark) {
        post(corpId, "/cgi-bin/externalcontact/remark", remark, JsonNode.class);
    }
}
