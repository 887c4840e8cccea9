package cn.mirevo.scrm.weixin.sdk.entity.material.dto;

import lombok.Data;

@Data
public class VideoMaterialDto {

    private String attachment;
}
