package cn.mirevo.scrm.weixin.sdk.entity.media;

import java.io.InputStream;

import lombok.Data;

/**
 * A downloaded media file: the file name WeChat gives and its content.
 */
@Data
public class Attachment {

    private String fileName;

    private InputStream inputStream;
}
