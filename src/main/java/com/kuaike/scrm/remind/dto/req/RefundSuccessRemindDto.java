/*
 * Lombok holder for the fields of a refund-success reminder, formatted into its message text.
 */
package com.kuaike.scrm.remind.dto.req;

import java.util.Date;

import lombok.Data;

/**
 * Tells the refund's creator that it was paid.
 */
@Data
public class RefundSuccessRemindDto {

    private Long bizId;

    private String corpId;

    private String weworkUserNum;

    private String orderNo;

    private String refundOrderNum;

    /**
     * Read in ten-thousandths of a yuan when the reminder text is built.
     */
    private Long refundAmount;

    private String customerName;

    private String mobile;

    private Date refundTime;
}
