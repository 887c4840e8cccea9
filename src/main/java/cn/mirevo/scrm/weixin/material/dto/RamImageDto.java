package cn.mirevo.scrm.weixin.material.dto;

import lombok.Data;

/**
 * An image fetched into memory: its bytes, file name and format (from the content type).
 */
@Data
public class RamImageDto {

    private byte[] data;

    private String fileName;

    private String format;
}
