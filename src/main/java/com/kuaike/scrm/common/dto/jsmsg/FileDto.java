package com.kuaike.scrm.common.dto.jsmsg;

import lombok.Data;

import java.io.Serializable;

/**
 * The file of an image, video, voice or file message; a voice also has its converted URL and length.
 */
@Data
public class FileDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String fileUrl;
    private String extraUrl;
    private Integer voiceTime;
}
