/*
 * Sticker content: its type, its width and height, and its image size, all ints.
 */
package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * A sticker.
 */
@Data
public class Emotion implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private int width;
    private int height;
    private int imageSize;
}
