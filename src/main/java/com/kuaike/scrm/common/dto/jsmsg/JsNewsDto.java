package com.kuaike.scrm.common.dto.jsmsg;

import lombok.Data;

import java.io.Serializable;

/**
 * A link card: target link, title, description and image.
 */
@Data
public class JsNewsDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String link;
    private String title;
    private String desc;
    private String imgUrl;
}
