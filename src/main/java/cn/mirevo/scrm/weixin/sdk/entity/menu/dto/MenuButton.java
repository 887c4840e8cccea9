/*
 * One custom-menu button, nested through sub_button into a tree. NON_NULL leaves out every unset
 * field, so each button sends only the keys its type uses.
 */
package cn.mirevo.scrm.weixin.sdk.entity.menu.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * 自定义菜单按钮
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuButton implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String name;

    private String key;

    private String url;

    @JsonProperty("media_id")
    private String mediaId;

    @JsonProperty("appid")
    private String appId;

    @JsonProperty("pagepath")
    private String pagePath;

    /**
     * Null for a leaf button, so the key is left out.
     */
    @JsonProperty("sub_button")
    private List<MenuButton> subButton;

    /** the platform material a media_id button names (not sent to WeChat) */
    @JsonIgnore
    private Long matId;

    /**
     * Like matId, skipped by Jackson and kept only on the Java side.
     */
    @JsonIgnore
    private String mediaType;
}
