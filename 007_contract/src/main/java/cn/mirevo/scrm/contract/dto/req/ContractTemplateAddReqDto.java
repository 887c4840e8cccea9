/*
 * Request for creating a contract template. validateParams rejects a blank title or document
 * address, a missing template type or usage type, and a template type that
 * ContractTemplateTypeEnum.get does not resolve.
 */
package cn.mirevo.scrm.contract.dto.req;

import cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class ContractTemplateAddReqDto {

    /**
     * 模板标题
     */
    private String templateName;

    /**
     * 模板地址
     */
    private String docUrl;

    /**
     * 套用范围
     */
    private Integer usedType;

    /**
     * 模板类型
     *
     * @see cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum
     */
    private Integer templateType;

    public void validateParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(templateName), "模板标题不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(docUrl), "模板地址不能为空");
        Preconditions.checkArgument(Objects.nonNull(templateType), "模板类型不能为空");
        Preconditions.checkArgument(Objects.nonNull(usedType), "用途类型不能为空");
        // The enum lookup runs only after the null check above, so get never receives null.
        // usedType must be present, but its value is not checked against any enum.
        ContractTemplateTypeEnum contractTemplateTypeEnum = ContractTemplateTypeEnum.get(templateType);
        Preconditions.checkArgument(Objects.nonNull(contractTemplateTypeEnum), "请求参数不合法");
    }
}
