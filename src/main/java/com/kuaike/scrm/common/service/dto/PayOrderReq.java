package com.kuaike.scrm.common.service.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * A pay order placed elsewhere: the order, the amounts (SCRM units), who placed it and the pay
 * centre's answer (payInfo, the order data as JSON).
 */
@Data
public class PayOrderReq implements Serializable {

    private Long bizId;

    private String corpId;

    private Long opUserId;

    private String orderNo;

    private Integer payChannelType;

    private Long totalAmount;

    private Long payAmount;

    private String requestId;

    private String payInfo;

    public void validate() {
        Preconditions.checkArgument(bizId != null, "bizId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(orderNo), "orderNo不能为空");
        Preconditions.checkArgument(totalAmount != null && payAmount != null, "金额不能为空");
    }
}
