package com.kuaike.scrm.dal.payorder.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 支付记录：支付单的一次支付（payTradeNo 为支付中心交易号）
 */
@Data
@Table(name = "pay_record")
public class PayRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String orderNum;

    private String orderNo;

    private String payTradeNo;

    private Integer payChannelType;

    private Long payAmount;

    private Date createTime;

    private Date updateTime;
}
