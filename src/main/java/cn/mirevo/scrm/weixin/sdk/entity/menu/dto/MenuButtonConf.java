package cn.mirevo.scrm.weixin.sdk.entity.menu.dto;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * A button of the menu as WeChat reports it (get_current_selfmenu_info): a menu made in WeChat's
 * own editor has the types text/img/voice/video/news with their value; matId and mediaType name
 * the platform material a click button sends.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MenuButtonConf implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String type;

    private String name;

    private String key;

    private String url;

    private String value;

    @JsonProperty("media_id")
    private String mediaId;

    @JsonProperty("appid")
    private String appId;

    @JsonProperty("pagepath")
    private String pagePath;

    @JsonProperty("news_info")
    private NewsInfo newsInfo;

    @JsonProperty("sub_button")
    private SubButtonConf subButton;

    private Long matId;

    private String mediaType;
}
