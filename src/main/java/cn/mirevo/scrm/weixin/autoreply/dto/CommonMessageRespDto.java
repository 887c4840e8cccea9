package cn.mirevo.scrm.weixin.autoreply.dto;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * A reply to send to a fan: type 1 is text (content is the text), any other type an image
 * (content is its URL).
 */
@Data
public class CommonMessageRespDto {

    private Integer type;

    private String content;

    public boolean isValidate() {
        return type != null && StringUtils.isNotBlank(content);
    }
}
