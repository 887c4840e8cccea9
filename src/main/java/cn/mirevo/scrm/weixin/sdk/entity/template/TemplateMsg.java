/*
 * Request body of a template message; NON_NULL leaves unset fields such as url or miniprogram out
 * of the JSON, and data maps each keyword name to its TemplateParam. SendTemplateMsgReq extends it
 * with fields kept out of the JSON.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.MiniProgram;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * 模板消息
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TemplateMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("touser")
    private String toUserName;

    @JsonProperty("template_id")
    private String templateId;

    @JsonProperty("url")
    private String url;

    @JsonProperty("miniprogram")
    private MiniProgram miniProgram;

    @JsonProperty("data")
    private Map<String, TemplateParam> data;
}
