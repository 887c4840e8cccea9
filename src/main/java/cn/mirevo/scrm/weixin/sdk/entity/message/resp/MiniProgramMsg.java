/*
 * A mini-program card message: title, target appid and page path, and the cover's thumb_media_id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 小程序卡片消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MiniProgramMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("appid")
    private String appId;

    @JsonProperty("pagepath")
    private String pagePath;

    @JsonProperty("thumb_media_id")
    private String thumbMediaId;

    /**
     * Only msgType is preset; every other field here is left null until set.
     */
    public MiniProgramMsg() {
        msgType = "miniprogrampage";
    }
}
