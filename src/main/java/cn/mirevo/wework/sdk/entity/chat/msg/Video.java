package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * A video; play length in seconds.
 */
@Data
public class Video implements Serializable {

    private static final long serialVersionUID = 1L;

    private String md5sum;
    private int fileSize;
    private int playLength;
}
