package cn.mirevo.scrm.weixin.sdk.entity.message.mass.resp;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 消息发送结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MsgId extends ErrorCode {

    private static final long serialVersionUID = 1L;

    /**
     * "msgid" in a template send's answer, "msg_id" in a mass send's
     */
    @JsonProperty("msgid")
    @JsonAlias("msg_id")
    private String msgId;
}
