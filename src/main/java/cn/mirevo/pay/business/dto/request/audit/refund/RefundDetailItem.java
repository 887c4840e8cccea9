/*
 * One row of RefundDetailQueryResp.list: a business refund with totalAmount beside successAmount,
 * its type and status code with display text, and the PayRefundDetail entries under it.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A refund of a batch with its channel refunds.
 */
@Data
public class RefundDetailItem implements Serializable {

    private String bizRefundNum;

    private String bizOrderNum;

    private String phone;

    private Long totalAmount;

    private Long successAmount;

    private Integer refundType;

    private Integer refundStatus;

    private String refundStatusDesc;

    private String reason;

    private List<PayRefundDetail> payRefundDetails;
}
