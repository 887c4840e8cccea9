/*
 * Text message content, which holds only the message string.
 */
package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * Text content.
 */
@Data
public class Text implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
}
