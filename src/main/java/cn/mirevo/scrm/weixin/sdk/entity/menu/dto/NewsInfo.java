/*
 * Holds the articles list of a menu news button; each NewInfoItem carries one article's title,
 * author, digest, cover and links.
 */
package cn.mirevo.scrm.weixin.sdk.entity.menu.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * The articles of a news button of a menu made in WeChat's editor.
 */
@Data
public class NewsInfo implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private List<NewInfoItem> list;

    /**
     * A nested static class, so Jackson can build it without an outer NewsInfo instance.
     */
    @Data
    public static class NewInfoItem implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        private String title;

        private String author;

        private String digest;

        /**
         * Kept as Integer so an absent show_cover stays null rather than 0.
         */
        @JsonProperty("show_cover")
        private Integer showCover;

        @JsonProperty("cover_url")
        private String coverUrl;

        @JsonProperty("content_url")
        private String contentUrl;

        @JsonProperty("source_url")
        private String sourceUrl;
    }
}
