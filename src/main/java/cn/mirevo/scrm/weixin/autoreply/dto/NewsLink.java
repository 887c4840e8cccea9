package cn.mirevo.scrm.weixin.autoreply.dto;

import lombok.Data;

/**
 * A link card: title, text, icon and link.
 */
@Data
public class NewsLink {

    private String title;

    private String message;

    private String iconUrl;

    private String linkUrl;
}
