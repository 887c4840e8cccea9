package com.kuaike.scrm.dal.payorder.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 退款记录
 */
@Data
@Table(name = "pay_refund_record")
public class PayRefundRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String orderNum;

    private String refundNum;

    private Integer refundStatus;

    private Long refundAmount;

    private Long offlineRefundAmount;

    private Integer refundType;

    private Long createBy;

    private Date createTime;

    private Date updateTime;
}
