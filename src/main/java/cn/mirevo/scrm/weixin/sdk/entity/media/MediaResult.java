/*
 * Answer to uploading a temporary material: its type, media_id and created_at, read next to the
 * ErrorCode fields.
 */
package cn.mirevo.scrm.weixin.sdk.entity.media;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 上传临时素材的结果
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MediaResult extends ErrorCode {

    private static final long serialVersionUID = 1L;

    private String type;

    @JsonProperty("media_id")
    private String mediaId;

    /**
     * A boxed Long, so a missing created_at stays null.
     */
    @JsonProperty("created_at")
    private Long createdAt;
}
