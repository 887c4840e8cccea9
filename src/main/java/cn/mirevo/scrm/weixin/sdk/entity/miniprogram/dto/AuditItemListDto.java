/*
 * One item of a mini-program audit submission: page address, tag, title and its first- and
 * second-level categories by name and id.
 */
package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

/**
 * 审核项
 */
@Data
public class AuditItemListDto {

    private String address;

    private String tag;

    @JsonProperty("first_class")
    private String firstClass;

    @JsonProperty("second_class")
    private String secondClass;

    @JsonProperty("first_id")
    private Integer firstId;

    @JsonProperty("second_id")
    private Integer secondId;

    private String title;
}
