/*
 * A news message that points at a stored news material by media_id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 图文消息（点击跳转到图文消息页面），media_id 是永久素材
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MpNewsMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    @JsonProperty("media_id")
    private String mediaId;

    /**
     * Fixes msgType to mpnews for both JSON and toXml.
     */
    public MpNewsMsg() {
        msgType = "mpnews";
    }
}
