package com.kuaike.scrm.dal.payorder.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 支付单
 */
@Data
@Table(name = "pay_order")
public class PayOrder {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String orderNum;

    private String orderNo;

    private Integer payStatus;

    private Date createTime;

    private Date updateTime;
}
