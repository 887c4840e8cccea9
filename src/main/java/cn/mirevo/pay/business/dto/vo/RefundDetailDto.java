package cn.mirevo.pay.business.dto.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * One refund at the pay channel, in the body of a REFUND message.
 */
@Data
public class RefundDetailDto implements Serializable {

    private String refundNum;

    private String outRefundNum;
}
