/*
 * Calls the mass-message endpoints over RestTemplate: send one message to a list of openIds, query
 * a send's status, and delete a send. Each method builds its URL by formatting the token into slot
 * {0} of its configured template, posts a JSON body, and passes the reply to
 * WeixinException.isSuccess before using it.
 */
package cn.mirevo.scrm.weixin.sdk.api;

import cn.mirevo.scrm.weixin.sdk.api.custom.WxCustomMsgAPI;
import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.message.mass.req.DelMassMsg;
import cn.mirevo.scrm.weixin.sdk.entity.message.mass.resp.MsgId;
import cn.mirevo.scrm.weixin.sdk.entity.message.resp.BaseRespMsg;
import cn.mirevo.scrm.weixin.sdk.enums.WxMsgStatus;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 群发消息API: send to a list of openIds, query a send's status, delete a send. Each method puts
 * the access token into slot {0} of its configured URL.
 */
@Slf4j
@Component
public class WxMassMsgAPI {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 根据OpenID列表群发
     */
    @Value("${wx.message.mass.send}")
    private String wxMessageMassSend;

    /**
     * 查询群发消息发送状态
     */
    @Value("${wx.message.mass.get}")
    private String wxMessageMassGet;

    /**
     * 删除群发
     */
    @Value("${wx.message.mass.delete}")
    private String wxMessageMassDelete;

    /**
     * The body comes from the same builder the customer-service API uses, given the whole openId
     * list. The returned MsgId is what the status and delete calls later need.
     */
    public MsgId sendByOpenId(@NonNull String accessToken, @NonNull BaseRespMsg msg, @NonNull List<String> openIds) {
        // Logs only the message type and the number of fans, not their openIds.
        log.info("mass send {} to {} fans", msg.getMsgType(), openIds.size());
        Map<String, Object> body = WxCustomMsgAPI.toWxMsgBody(msg, openIds);
        String url = MessageFormat.format(wxMessageMassSend, accessToken);
        MsgId result = restTemplate.postForObject(url, body, MsgId.class);
        WeixinException.isSuccess(result);
        return result;
    }

    public WxMsgStatus getMsgStatus(@NonNull String accessToken, @NonNull String msgId) {
        String url = MessageFormat.format(wxMessageMassGet, accessToken);
        // Posts {"msg_id": msgId}. The reply is read as MsgStatus so that the error fields and the
        // status arrive together.
        MsgStatus result = restTemplate.postForObject(url, ImmutableMap.of("msg_id", msgId), MsgStatus.class);
        WeixinException.isSuccess(result);
        // Enum.valueOf throws NullPointerException for a missing status and
        // IllegalArgumentException for text that names no WxMsgStatus constant.
        return WxMsgStatus.valueOf(result.getMsgStatus());
    }

    public void deleteMsg(@NonNull String accessToken, @NonNull DelMassMsg delMassMsg) {
        log.info("delete mass msg {}", delMassMsg.getMsgId());
        String url = MessageFormat.format(wxMessageMassDelete, accessToken);
        // The delete reply carries only error fields, so it is read as a bare ErrorCode and
        // nothing is returned.
        WeixinException.isSuccess(restTemplate.postForObject(url, delMassMsg, ErrorCode.class));
    }

    /**
     * Reply of the status query: ErrorCode's fields plus the msg_status text.
     */
    @Data
    @EqualsAndHashCode(callSuper = true)
    private static class MsgStatus extends ErrorCode {

        private static final long serialVersionUID = 1L;

        /**
         * Maps the JSON key msg_status onto the camel-case field.
         */
        @JsonProperty("msg_status")
        private String msgStatus;
    }
}
