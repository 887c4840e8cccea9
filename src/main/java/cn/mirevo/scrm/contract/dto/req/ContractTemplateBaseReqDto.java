/*
 * Request base that names a contract template by its id.
 */
package cn.mirevo.scrm.contract.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Names a contract template.
 */
@Data
public class ContractTemplateBaseReqDto {

    private String templateId;

    /**
     * A blank or null templateId raises IllegalArgumentException.
     */
    public void validateParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(templateId), "模板id不能为空");
    }
}
