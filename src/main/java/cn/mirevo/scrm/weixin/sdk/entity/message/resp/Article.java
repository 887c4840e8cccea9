/*
 * One article of a news reply, built by the no-arg constructor plus setters or by the
 * four-argument one.
 */
package cn.mirevo.scrm.weixin.sdk.entity.message.resp;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One article of a news message.
 */
@Data
@NoArgsConstructor
public class Article implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String description;

    private String url;

    /**
     * Written as picurl; reading also accepts picUrl.
     */
    @JsonProperty("picurl")
    @JsonAlias("picUrl")
    private String picUrl;

    /**
     * picUrl comes before url here, unlike the field order, so positional calls must follow this
     * order.
     */
    public Article(String title, String description, String picUrl, String url) {
        this.title = title;
        this.description = description;
        this.picUrl = picUrl;
        this.url = url;
    }
}
