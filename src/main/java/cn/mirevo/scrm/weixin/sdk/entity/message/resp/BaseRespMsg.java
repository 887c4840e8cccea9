package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import cn.mirevo.scrm.weixin.sdk.utils.MsgXmlBuilder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * Fields every reply message carries. toXml writes them without the enclosing xml element, which
 * each message type adds after its own fields.
 */
@Data
public abstract class BaseRespMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("touser")
    protected String toUserName;

    @JsonIgnore
    protected String fromUserName;

    @JsonIgnore
    protected long createTime = System.currentTimeMillis() / 1000;

    @JsonProperty("msgtype")
    protected String msgType;

    /**
     * 群发: 1 sends a news even when WeChat judges it a reprint, 0 stops it; absent otherwise
     */
    @JsonProperty("send_ignore_reprint")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    protected Integer sendIgnoreReprint;

    public String toXml() {
        MsgXmlBuilder builder = new MsgXmlBuilder();
        builder.addCData("ToUserName", toUserName);
        builder.addCData("FromUserName", fromUserName);
        builder.addTag("CreateTime", String.valueOf(createTime));
        builder.addCData("MsgType", msgType);
        return builder.toString();
    }
}
