/*
 * Serializable request that sets an order's refund amount, status, type, time and failure reason.
 * A refundNo names one refund order within it. Setters come from Lombok except setRefundType,
 * which is overloaded by hand.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Sets the refund of an order, or one refund order of it.
 */
@Data
public class SetOrderRefundInfoReq implements Serializable {

    private Long bizId;

    private String orderNo;

    private String refundNo;

    private Long refundAmount;

    private Integer refundStatus;

    private Integer refundType;

    private Date refundTime;

    private String refundFailReason;

    private String refundSerialNo;

    /**
     * Written out by hand because Lombok makes no setter when a same-named one-argument method
     * already exists, as the Long overload is.
     */
    public void setRefundType(Integer refundType) {
        this.refundType = refundType;
    }

    /**
     * Accepts a Long and narrows it with intValue, so 2L stores 2; null stays null.
     */
    public void setRefundType(Long refundType) {
        this.refundType = refundType == null ? null : refundType.intValue();
    }
}
