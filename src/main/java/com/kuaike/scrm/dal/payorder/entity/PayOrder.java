/*
 * Maps a pay_order row keyed by orderNum, holding an order's total, paid and refunded amounts as
 * Long values. PayRecord and PayRefundRecord rows carry the same orderNum, and PayOrderMapper
 * finds the order by it.
 */
package com.kuaike.scrm.dal.payorder.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * What of an order-centre order is paid and refunded (pay centre units).
 */
@Data
@Table(name = "pay_order")
public class PayOrder implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String orderNum;

    private Long totalAmount;

    private Long payAmount;

    private Integer payStatus;

    private Integer refundStatus;

    private Long payRefundAmount;

    private Long offlineRefundAmount;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
