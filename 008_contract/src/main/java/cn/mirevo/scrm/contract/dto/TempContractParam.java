/*
 * Holds the five text values for a temporary contract and, through the ContractParam contract,
 * rejects it unless every value is present.
 */
package cn.mirevo.scrm.contract.dto;

import com.google.common.base.Preconditions;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class TempContractParam implements ContractParam {

    /**
     * 本次服务金额（数字）
     */
     private String serviceAmount;

    /**
     * 服务金额大写
     */
     private String serviceAmountInWords;

    /**
     * 公司收款开户行及账户
     */
     private String receivingBankAndAccount;

    /**
     * 法定代表人
     */
     private String legalRepresentative;

    /**
     * 签订地点
     */
     private String signLocation;

    /**
     * Checks run in field order, so the first missing value is the one reported, via an
     * IllegalArgumentException carrying that message. isNotEmpty accepts a whitespace-only string,
     * so "  " passes here.
     */
    @Override
    public void validateParams() {
        // 本次服务金额
        Preconditions.checkArgument(StringUtils.isNotEmpty(serviceAmount), "本次服务金额不能为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(serviceAmountInWords), "服务金额大写不能为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(receivingBankAndAccount), "公司收款开户行及账户不能为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(legalRepresentative), "法定代表人不能为空");
        Preconditions.checkArgument(StringUtils.isNotEmpty(signLocation), "签订地点不能为空");
    }

}
