/*
 * Sends customer-service messages. sendCustomMsg reshapes a message object with toWxMsgBody into
 * the nested JSON WeChat expects, and optionally names the sending service account. It then posts
 * the body with the access token in the configured URL and checks the errcode answer with
 * WeixinException.isSuccess. toWxMsgBody is static and public, so it can be used without an
 * instance.
 */
package cn.mirevo.scrm.weixin.sdk.api.custom;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 客服消息API: sends a message to one fan within the 48 hours after the fan last wrote.
 */
@Slf4j
@Component
public class WxCustomMsgAPI {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 发送客服消息, {0} access_token
     */
    @Value("${wx.message.custom.send}")
    private String wxMessageCustomSend;

    /**
     * kfAccount, when given, names the customer-service account that sends.
     */
    public void sendCustomMsg(@NonNull String accessToken, @NonNull BaseRespMsg msg, String kfAccount) {
        // The recipient is always the message's own toUserName. The returned LinkedHashMap is
        // mutable, which the put below relies on.
        Map<String, Object> body = toWxMsgBody(msg, msg.getToUserName());
        if (kfAccount != null) {
            body.put("customservice", ImmutableMap.of("kf_account", kfAccount));
        }
        log.info("send custom msg to {}, msgtype={}", msg.getToUserName(), msg.getMsgType());
        String url = MessageFormat.format(wxMessageCustomSend, accessToken);
        WeixinException.isSuccess(restTemplate.postForObject(url, body, ErrorCode.class));
    }

    /**
     * The body WeChat takes for a message: {"touser": to, "msgtype": t, t: {the message's fields}},
     * plus send_ignore_reprint for a mass send.
     */
    public static Map<String, Object> toWxMsgBody(BaseRespMsg msg, Object to) {
        // Uses the message's own Jackson mapping, so the keys are whatever its annotations give,
        // kept in order by LinkedHashMap. If that yields {touser:o1, msgtype:text, content:hi},
        // the body becomes {touser:to, msgtype:text, text:{content:hi}}.
        Map<String, Object> fields = MAPPER.convertValue(msg, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        // touser and msgtype move to the top level, so they are dropped from the inner object
        // rather than sent twice.
        fields.remove("touser");
        fields.remove("msgtype");
        Object sendIgnoreReprint = fields.remove("send_ignore_reprint");
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("touser", to);
        body.put("msgtype", msg.getMsgType());
        body.put(msg.getMsgType(), fields);
        if (sendIgnoreReprint != null) {
            body.put("send_ignore_reprint", sendIgnoreReprint);
        }
        return body;
    }
}
