/*
 * Summarises one refund batch: total, successful and failed amounts as strings with their counts,
 * how many business refunds and payment orders it covers, type, creator, remark and status with
 * its description.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import java.util.Date;

import lombok.Data;

@Data
public class RefundBatchItem {
    /**
     * 批次号
     */
    private String batchNum;

    /**
     * 退款总金额
     */
    private String refundAmount;

    /**
     * 业务退款数
     */
    private Integer bizRefundCount;

    /**
     * 涉及支付单数
     */
    private Integer realPayRefundCount;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 退款类型
     */
    private String refundType;

    /**
     * 退款成功金额
     */
    private String successAmount;

    /**
     * 退款成功的数量
     */
    private Integer successCount;

    /**
     * 退款失败金额
     */
    private String failAmount;

    /**
     * 退款失败数
     */
    private Integer failCount;

    /**
     * 备注
     */
    private String remark;

    /**
     * 创建者
     */
    private String operatorName;


    /**
     * 状态
     */
    private Integer status;

    /**
     * 状态描述
     */
    private String statusDesc;
}
