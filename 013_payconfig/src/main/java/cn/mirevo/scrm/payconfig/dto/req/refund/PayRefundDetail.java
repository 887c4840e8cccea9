/*
 * Holds one refund's result: its internal and external numbers, amount as a string, third-party
 * error code and message, status and update time.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import java.util.Date;

import lombok.Data;

@Data
public class PayRefundDetail {

    /**
     * 退款单号
     */
    private String refundNum;

    /**
     * 外部退款单号
     */
    private String outRefundNum;

    /**
     * 退款金额
     */
    private String refundAmount;

    /**
     * 第三方错误信息
     */
    private String thirdErrMsg;
    private String thirdErrCode;

    /**
     * 状态
     */
    private Integer status;

    /**
     * 退款成功时间
     */
    private Date updateTime;
}
