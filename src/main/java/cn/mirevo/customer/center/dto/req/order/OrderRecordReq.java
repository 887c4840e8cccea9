/*
 * Serializable request recording one payment against an order. Amount is a Long and time a Date.
 * Status, entry, channel and platform are bare Integer codes.
 */
package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Adds a payment to an order.
 */
@Data
public class OrderRecordReq implements Serializable {

    private Long bizId;

    private String orderNo;

    private String source;

    private Integer entry;

    private Long payAmount;

    private String payNo;

    private Integer payStatus;

    private Date payTime;

    private Integer channelType;

    private Integer platformType;
}
