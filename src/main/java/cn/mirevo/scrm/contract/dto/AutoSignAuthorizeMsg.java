/*
 * Auto-sign authorisation callback message, with a validateParams check of its three fields.
 */
package cn.mirevo.scrm.contract.dto;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A company's auto-sign authorisation result sent by the contract gateway.
 */
@Data
public class AutoSignAuthorizeMsg {

    private String partnerId;

    private String customerId;

    /**
     * @see cn.mirevo.scrm.contract.enums.AutoSignAuthorizeStatusEnum
     */
    private Integer status;

    /**
     * Throws IllegalArgumentException at the first failing field: a blank partnerId or customerId,
     * or a null status. The status value is not checked against its enum.
     */
    public void validateParams() {
        Preconditions.checkArgument(StringUtils.isNotBlank(partnerId), "partnerId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(customerId), "customerId不能为空");
        Preconditions.checkArgument(Objects.nonNull(status), "status不能为空");
    }
}
