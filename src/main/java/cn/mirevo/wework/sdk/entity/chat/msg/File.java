/*
 * File message content: name, extension and size, with the size held in an int.
 */
package cn.mirevo.wework.sdk.entity.chat.msg;

import lombok.Data;

import java.io.Serializable;

/**
 * A file.
 */
@Data
public class File implements Serializable {

    private static final long serialVersionUID = 1L;

    private String filename;
    private String fileext;
    private int fileSize;
}
