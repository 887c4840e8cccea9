/*
 * A video message: the video's media_id, a thumbnail media id, and a title and description.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 视频消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class VideoMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    @JsonProperty("media_id")
    private String mediaId;

    @JsonProperty("thumb_media_id")
    private String thumbMediaId;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    /**
     * Only msgType is preset; the four video fields stay null until set.
     */
    public VideoMsg() {
        msgType = "video";
    }
}
