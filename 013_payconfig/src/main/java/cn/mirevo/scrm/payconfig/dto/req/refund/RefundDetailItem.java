/*
 * Holds one refund order for display: its refund and order numbers, the customer phone, the
 * pending and actual refund amounts as strings, type and status codes with a status text, the
 * reason and source, and the detail rows under it.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import java.util.List;

import lombok.Data;

@Data
public class RefundDetailItem {
    /**
     * pay_refund_header 退款单号
     */
    private String bizRefundNum;

    /**
     * pay_refund_header 订单编号
     */
    private String bizOrderNum;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 待退款金额
     */
    private String totalAmount;

    /**
     * 实际退款金额
     */
    private String successAmount;

    /**
     * @see RefundType
     */
    private Integer refundType;

    /**
     * @see RefundHeaderStatus
     */
    private Integer refundStatus;

    /**
     * 退款状态说明
     */
    private String refundStatusDesc;

    /**
     * 退款说明
     */
    private String reason;

    /**
     * 来源
     */
    private String source;

    /**
     * Detail rows that belong to this refund. Nothing here fills the list, so it stays null until
     * it is set.
     */
    private List<PayRefundDetail> payRefundDetails;
}
