/*
 * Request body with a company's name, address, corporate account, customer service phone and
 * external company identifier, plus a check that rejects blank values before the data is used.
 */
package cn.mirevo.scrm.contract.dto.req;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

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
     * 公司地址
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
     * 法大大公司唯一标识
     */
    private String openCorpId;

    /**
     * Checks the fields in order and throws IllegalArgumentException with the Chinese message of
     * the first blank one; id is not checked here.
     */
    public void validateParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(companyName), "公司名称不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(companyAddress), "地址不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(corporateAccount), "对公账户不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerServiceTel), "客服电话不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(openCorpId), "法大大公司唯一标识不能为空");
    }
}
