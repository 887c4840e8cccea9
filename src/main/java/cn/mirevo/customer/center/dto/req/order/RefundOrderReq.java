package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;

import lombok.Data;

/**
 * Updates a refund order of the order centre.
 */
@Data
public class RefundOrderReq implements Serializable {

    private Long bizId;

    private String refundNo;

    private String refundFailReason;
}
