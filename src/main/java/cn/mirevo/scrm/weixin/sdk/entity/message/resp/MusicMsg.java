/*
 * A music message with title, description, normal and high-quality music urls and a thumbnail
 * media id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 音乐消息
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class MusicMsg extends BaseRespMsg {

    private static final long serialVersionUID = 1L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("description")
    private String description;

    @JsonProperty("musicurl")
    private String musicUrl;

    /**
     * The capitalized field name does not reach the JSON, whose key the annotation fixes as
     * hqmusicurl.
     */
    @JsonProperty("hqmusicurl")
    private String HQMusicUrl;

    @JsonProperty("thumb_media_id")
    private String thumbMediaId;

    public MusicMsg() {
        msgType = "music";
    }
}
