/*
 * An image message carrying one media_id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 图片消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ImageMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    @JsonProperty("media_id")
    private String mediaId;

    /**
     * Sets msgType to image, which the base class writes as msgtype in JSON and MsgType in toXml.
     */
    public ImageMsg() {
        msgType = "image";
    }
}
