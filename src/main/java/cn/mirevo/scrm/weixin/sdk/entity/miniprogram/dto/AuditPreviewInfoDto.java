/*
 * Preview material of an audit submission: lists of uploaded video ids and picture ids.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * 预览信息
 */
@Data
public class AuditPreviewInfoDto {

    @JsonProperty("video_id_list")
    private List<String> videoIdList;

    @JsonProperty("pic_id_list")
    private List<String> picIdList;
}
