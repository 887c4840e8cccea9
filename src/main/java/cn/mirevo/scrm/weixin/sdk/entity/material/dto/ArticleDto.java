/*
 * One article of a news material, serialized by Jackson with field names as JSON keys except
 * thumb_media_id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.material.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 图文素材中的一篇文章
 */
@Data
public class ArticleDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    /**
     * The cover image's material id, under the snake_case key.
     */
    @JsonProperty("thumb_media_id")
    private String thumbMediaId;

    private String author;

    private String digest;

    private String content;

    private String url;
}
