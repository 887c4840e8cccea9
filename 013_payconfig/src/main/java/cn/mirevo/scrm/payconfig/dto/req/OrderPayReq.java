/*
 * Holds an order payment request and offers two checks that throw IllegalArgumentException on the
 * first rule that fails: validateAll checks every field and the two amounts against each other,
 * while validate checks only the order number.
 */
package cn.mirevo.scrm.payconfig.dto.req;

import cn.mirevo.pay.business.enums.PayChannelType;

import com.google.common.base.Preconditions;

import java.util.Objects;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class OrderPayReq {
    private String orderNo;
    private Integer payChannelType;
    private Long totalAmount;
    private Long payAmount;

    public void validateAll() {
        Preconditions.checkArgument(StringUtils.isNotBlank(this.orderNo), "orderNo is null or empty");
        Preconditions.checkArgument(Objects.nonNull(PayChannelType.get(this.payChannelType)), "payChannelType is not valid");
        // Both amounts are tested for null before the comparison below, so neither is unboxed
        // while null.
        Preconditions.checkArgument(Objects.nonNull(this.totalAmount), "totalAmount is null");
        Preconditions.checkArgument(Objects.nonNull(this.payAmount), "payAmount is null");
        // Equal amounts pass: a total of 100 with a pay amount of 100 is accepted, while a pay
        // amount of 101 is rejected.
        Preconditions.checkArgument(this.totalAmount >= payAmount, "totalAmount must bigger then payAmount");
    }

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(this.orderNo), "orderNo is null or empty");
    }

}
