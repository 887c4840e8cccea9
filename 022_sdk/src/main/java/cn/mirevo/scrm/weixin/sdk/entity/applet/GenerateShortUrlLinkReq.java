/*
 * Request body with JSON snake_case names for a short link to a page, with a title and a
 * permanence flag.
 */
package cn.mirevo.scrm.weixin.sdk.entity.applet;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class GenerateShortUrlLinkReq {
    /**
     * 页面 URL
     */
    @JsonProperty("page_url")
    private String pageUrl;
    /**
     * 页面展示用名称
     */
    @JsonProperty("page_title")
    private String pageTitle;
    /**
     * 是否永久生效
     */
    @JsonProperty("is_permanent")
    private Boolean isPermanent;
}
