/*
 * Carries the fields for creating or editing a company, and checks the required ones before use.
 */
package cn.mirevo.scrm.contract.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 新增或编辑公司信息请求参数类
 * </p >
 *
 */
@Data
public class CompanyAddOrModReqDto {
    /**
     * 公司id
     */
    private String id;
    /**
     * 公司名称
     */
    private String companyName;
    /**
     * 地址
     */
    private String companyAddress;
    /**
     * 对公账户
     */
    private String corporateAccount;
    /**
     * 客服电话
     */
    private String customerServiceTel;

    /**
     * 校验参数
     */
    public void validateParams() {
        // The id is not checked, so both create and edit requests pass. isNotBlank rejects null,
        // empty and whitespace-only values, and the first failing check throws
        // IllegalArgumentException.
        Preconditions.checkArgument(StringUtils.isNotBlank(companyName), "公司名称不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(companyAddress), "地址不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(corporateAccount), "对公账户不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerServiceTel), "客服电话不能为空");
    }
}
