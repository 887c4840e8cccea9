/*
 * Request to configure a WeWork approval template; only templateId is checked here.
 */
package cn.mirevo.scrm.approval.dto;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * 配置一个企微审批模板：模板id、业务类型（FlowTemplateType），已配置时是否重新拉取模板详情（YnEnum）
 */
@Data
public class TemplateDetailReq {

    private String templateId;

    private Integer templateType;

    private Integer updateTemplateInfo;

    /**
     * Rejects a blank or null templateId with IllegalArgumentException; the type and the refresh
     * flag may be null.
     */
    public void validateForSet() {
        Preconditions.checkArgument(StringUtils.isNotBlank(templateId), "模板id不能为空");
    }
}
