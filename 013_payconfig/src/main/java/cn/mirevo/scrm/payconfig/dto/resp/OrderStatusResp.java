/*
 * Reports an order's payment and refund state as a Lombok @Data bean; amounts are Long and flags
 * are Boolean wrappers, so any field stays null when unset.
 */
package cn.mirevo.scrm.payconfig.dto.resp;

import lombok.Data;

@Data
public class OrderStatusResp {
    /**
     * 单据编号
     */
    private String orderNo;
    /**
     * 订单状态
     */
    private String orderStatus;
    /**
     * 退款状态
     */
    private String refundStatus;
    /**
     * 总金额
     */
    private Long totalAmount;
    /**
     * 剩余待支付金额
     */
    private Long remainPayAmount;
    /**
     * 可退款
     */
    private Boolean canRefund;
    /**
     * 剩余可退款金额
     */
    private Long remainRefundAmount;
    /**
     * 是否有待支付的支付单
     */
    private Boolean haveNotPayOrder;
}
