/*
 * Link card content: title, description, target URL and image URL, all kept as plain strings.
 */
package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * A link card.
 */
@Data
public class Link implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String linkUrl;
    private String imageUrl;
}
