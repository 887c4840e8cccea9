/*
 * Reads the template_list array into PrivateTemplate objects beside the inherited error code and
 * message; the field is named list, so callers use getList while the JSON key stays template_list.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 私有模板列表
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PrivateTemplateList extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("template_list")
    private List<PrivateTemplate> list;
}
