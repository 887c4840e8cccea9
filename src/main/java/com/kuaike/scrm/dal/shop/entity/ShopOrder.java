package com.kuaike.scrm.dal.shop.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * An order of the shop (meeting tickets); its pay messages are the shop's.
 */
@Data
@Table(name = "shop_order")
public class ShopOrder implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String orderId;

    private String outOrderId;

    private Date createTime;

    private Date updateTime;
}
