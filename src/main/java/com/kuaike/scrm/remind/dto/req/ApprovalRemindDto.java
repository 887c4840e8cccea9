package com.kuaike.scrm.remind.dto.req;

import lombok.Data;

/**
 * Asks an approver to look at a refund.
 */
@Data
public class ApprovalRemindDto {

    private Long bizId;

    private String corpId;

    private String weworkUserNum;

    private String refundOrderNum;

    private String userName;

    private String customerName;

    private String skuNames;

    private Long refundAmount;
}
