/*
 * Lombok request body of one refund pushed to the net school, tied to its order by orderNo.
 */
package com.kuaike.scrm.system.dto.request;

import lombok.Data;

/**
 * 推送到网校的退款（金额单位：分，时间：秒）
 */
@Data
public class AddNetSchoolRefundOrderReq {

    private String orderNo;

    private String refundNo;

    private Long refundAmount;

    private Long refundAt;

    private Long refundType;

    private String reason;

    private String refundRemark;

    private Integer scrmAdminId;
}
