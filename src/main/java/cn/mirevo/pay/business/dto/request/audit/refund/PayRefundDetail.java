/*
 * One channel refund listed under RefundDetailItem.payRefundDetails; refundAmount is a Long here,
 * while the signed requests carry amounts as digit strings.
 */
package cn.mirevo.pay.business.dto.request.audit.refund;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * One refund at the pay channel.
 */
@Data
public class PayRefundDetail implements Serializable {

    private String refundNum;

    private String outRefundNum;

    private Long refundAmount;

    private Integer status;

    private String thirdErrCode;

    private String thirdErrMsg;

    private Date updateTime;
}
