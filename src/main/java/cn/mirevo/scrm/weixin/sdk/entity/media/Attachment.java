package cn.mirevo.scrm.weixin.sdk.entity.media;

import lombok.Data;

@Data
public class Attachment {

    private String fileName;

    private String inputStream;
}
