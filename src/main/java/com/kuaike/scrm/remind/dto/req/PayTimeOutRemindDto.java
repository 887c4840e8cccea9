package com.kuaike.scrm.remind.dto.req;

import java.util.Date;

import lombok.Data;

/**
 * Tells the order's owner that a payment timed out.
 */
@Data
public class PayTimeOutRemindDto {

    private Long bizId;

    private String corpId;

    private String weworkUserNum;

    private String orderNo;

    private Long payAmount;

    private String customerName;

    private String mobile;

    private Date orderTime;
}
