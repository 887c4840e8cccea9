/*
 * Serializable Lombok holder naming the order, refund, amount, requesting user and approving user
 * under one business.
 */
package cn.mirevo.customer.center.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * A refund waiting for someone's approval.
 */
@Data
public class ApprovalMsgDto implements Serializable {

    private Long bizId;

    private String orderNo;

    private String refundNum;

    private Long refundAmount;

    private Long opUserId;

    private Long approvalUserId;
}
