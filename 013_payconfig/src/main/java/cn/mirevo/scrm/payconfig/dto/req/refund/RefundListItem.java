/*
 * Holds one row of a refund list: batch and refund numbers, payment serial numbers, the receiving
 * account, the refund amount as a string, a status code with its text, customer name, phone, order
 * number and customer number, the refund method, the operator name and the operation time.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class RefundListItem {
    /**
     * 批次号
     */
    private String batchNum;

    /**
     * 退款单号
     */
    private String bizRefundNum;

    /**
     * 支付流水号
     */
    private List<String> refundSeqs;

    /**
     * 到账账户
     */
    private String accountNo;

    /**
     * 退款金额
     */
    private String refundAmount;

    /**
     * @see RefundHeaderStatus
     */
    private Integer refundStatus;

    /**
     * 退款状态说明
     */
    private String refundStatusDesc;

    /**
     * 客户名称
     */
    private String customerName;

    /**
     * 客户手机
     */
    private String customerPhone;

    /**
     * 订单编号，factOrderNum
     */
    private String customerOrderNum;

    /**
     * 退款方式
     * @see RefundMethod
     */
    private String refundMethod;

    /**
     * 退款操作人:实际操作员工名称（姓名-部门-运营群），退款操作人
     */
    private String refundOperatorName;

    /**
     * 退款操作时间
     */
    private Date refundOperateTime;

    /**
     * 客户编号
     */
    private String customerNum;
}
