/*
 * Image message content, identified by its MD5 sum and holding a long size.
 */
package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * An image.
 */
@Data
public class Image implements Serializable {

    private static final long serialVersionUID = 1L;

    private String md5sum;
    private long fileSize;
}
