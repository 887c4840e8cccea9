package cn.mirevo.pay.business.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * What of a business order is paid, refunded, refunding and still refundable.
 */
@Data
public class RefundQueryResp implements Serializable {

    private Long totalAmount;

    private Long payAmount;

    private Long haveRefundAmount;

    private Long refundingAmount;

    private Long remainAmount;

    private Boolean canBackRefund;
}
