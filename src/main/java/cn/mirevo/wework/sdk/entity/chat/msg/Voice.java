package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * A voice message; play length in seconds.
 */
@Data
public class Voice implements Serializable {

    private static final long serialVersionUID = 1L;

    private String md5sum;
    private int voiceSize;
    private int playLength;
}
