/*
 * Wraps the article list of a news material, which Jackson reads from and writes to the news_item
 * key.
 */
package cn.mirevo.scrm.weixin.sdk.entity.material.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 图文素材的文章列表
 */
@Data
public class NewsContent implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("news_item")
    private List<ArticleDto> newsItem;
}
