/*
 * Maps one template entry of WeChat's JSON onto strings through snake_case keys; as an ErrorCode
 * subclass it also carries the error code and message, and Lombok's equality includes those
 * inherited fields.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 私有模板
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PrivateTemplate extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("template_id")
    private String templateId;

    @JsonProperty("title")
    private String title;

    @JsonProperty("primary_industry")
    private String primaryIndustry;

    @JsonProperty("deputy_industry")
    private String deputyIndustry;

    @JsonProperty("content")
    private String content;

    @JsonProperty("example")
    private String example;
}
