package cn.mirevo.scrm.weixin.sdk.entity.material.dto;

import cn.mirevo.scrm.weixin.sdk.entity.media.Attachment;

import lombok.Data;

/**
 * A permanent video material: its title, description, download link and the downloaded file.
 */
@Data
public class VideoMaterialDto {

    private String title;

    private String description;

    private String downUrl;

    private Attachment attachment;
}
