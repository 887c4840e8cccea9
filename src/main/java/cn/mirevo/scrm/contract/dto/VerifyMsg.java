/*
 * Real-name verification callback message. CustomerVerifyServiceImpl finds the stored record by
 * partnerId and customerId, then copies transactionNo, status and certStatus onto it.
 */
package cn.mirevo.scrm.contract.dto;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A real-name verification result (company or person) sent by the contract gateway.
 */
@Data
public class VerifyMsg {

    private String partnerId;

    private String customerId;

    private String transactionNo;

    private Integer status;

    private Integer certStatus;

    /**
     * @see cn.mirevo.scrm.contract.enums.AuthenticationTypeEnum
     */
    private Integer authenticationType;

    /**
     * Requires every field except transactionNo, which may be blank or null; the first failing
     * check throws IllegalArgumentException.
     */
    public void validateParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(partnerId), "partnerId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerId), "customerId不能为空");
        Preconditions.checkArgument(Objects.nonNull(status), "status不能为空");
        Preconditions.checkArgument(Objects.nonNull(certStatus), "certStatus不能为空");
        Preconditions.checkArgument(Objects.nonNull(authenticationType), "authenticationType不能为空");
    }
}
