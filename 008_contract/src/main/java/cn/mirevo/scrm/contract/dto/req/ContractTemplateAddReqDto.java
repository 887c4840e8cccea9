/*
 * Carries a new contract template's title, document address and type code, and checks that all
 * three are present and that the code maps to a known template type.
 */
package cn.mirevo.scrm.contract.dto.req;

import cn.mirevo.scrm.contract.enums.ContractTemplateTypeEnum;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 新增合同模板请求参数类
 * </p >
 *
 */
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
     * 模板类型
     *
     * @see ContractTemplateTypeEnum
     */
    private Integer templateType;

    /**
     * 校验参数
     */
    public void validateParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(templateName), "模板标题不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(docUrl), "模板地址不能为空");
        // The null check comes before the lookup, so a missing type reports its own message rather
        // than the generic one.
        Preconditions.checkArgument(Objects.nonNull(templateType), "模板类型不能为空");
        final ContractTemplateTypeEnum contractTemplateTypeEnum =
                ContractTemplateTypeEnum.get(templateType);
        // A code that matches no ContractTemplateTypeEnum entry, where get returns null, is
        // rejected here.
        Preconditions.checkArgument(Objects.nonNull(contractTemplateTypeEnum), "请求参数不合法");
    }
}
