package com.kuaike.scrm.common.service.dto.req;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates a contract from a template for a customer who signs it as party B.
 */
@Data
public class CreateContractReqDto {

    private Long bizId;

    private String corpId;

    private Long userId;

    /**
     * 1 from the named template; otherwise the merchant's abandon template
     */
    private Integer contractType;

    private String templateId;

    private String originContractId;

    private String personalCustomerId;

    private String customerName;

    private String idNo;

    private Integer businessDateType;

    private Long businessDateId;

    private String businessDataNo;

    /**
     * template key to value
     */
    private Map<String, Object> params;

    public void validateParams() {
        Preconditions.checkArgument(Objects.nonNull(bizId), "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(personalCustomerId), "personalCustomerId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerName), "customerName不能为空");
        Preconditions.checkArgument(Objects.nonNull(params), "params不能为空");
    }
}
