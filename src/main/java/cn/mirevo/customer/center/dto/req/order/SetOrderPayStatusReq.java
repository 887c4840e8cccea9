package cn.mirevo.customer.center.dto.req.order;

import java.io.Serializable;

import lombok.Data;

/**
 * Sets what of an order is paid and its status.
 */
@Data
public class SetOrderPayStatusReq implements Serializable {

    private Long bizId;

    private String orderNo;

    private Long paidAmount;

    private Integer payStatus;

    private Integer orderStatus;
}
