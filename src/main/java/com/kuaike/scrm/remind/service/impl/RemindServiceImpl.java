/*
 * Builds the JSON body of WeChat Work's message/send call for one user, taking the agent id and
 * access token per corp from CustomizedTokenService, and turns a null reply or a non-zero errcode
 * into an exception.
 */
package com.kuaike.scrm.remind.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.kuaike.scrm.remind.service.RemindService;
import com.kuaike.scrm.token.service.CustomizedTokenService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Sends reminders through WeChat Work's message/send as text of the corp's application.
 */
@Service
public class RemindServiceImpl implements RemindService {

    @Autowired
    private CustomizedTokenService customizedTokenService;
    @Autowired
    private RestTemplate restTemplate;

    @Value("${wework.host}")
    private String apiUrl;

    @Override
    public String asyncSendMsg(String corpId, String weworkUserId, String content) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("touser", weworkUserId);
        body.put("msgtype", "text");
        body.put("agentid", customizedTokenService.getAgentId(corpId));
        body.put("text", Map.of("content", content));
        // {0} is a URI template variable filled with the token; the body map is sent as JSON, and
        // the post blocks until WeChat Work answers.
        JsonNode resp = restTemplate.postForObject(apiUrl + "/cgi-bin/message/send?access_token={0}", body, JsonNode.class,
                customizedTokenService.getAccessToken(corpId));
        // An absent errcode reads as 0 through path().asInt(), so only a null reply or an explicit
        // non-zero code fails.
        if (resp == null || resp.path("errcode").asInt() != 0) {
            throw new IllegalStateException("message/send failed: " + resp);
        }
        // An absent msgid gives an empty string through asText().
        return resp.path("msgid").asText();
    }
}
