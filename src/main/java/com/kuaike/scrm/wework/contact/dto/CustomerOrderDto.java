/*
 * Carries one customer order of a business and corp: its number and status, the buyer's name,
 * mobile and address, the SKU and record request lists of the customer-center SDK, and the real
 * and free service periods, each as a count and a time.
 */
package com.kuaike.scrm.wework.contact.dto;

import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.OrderSkuListReq;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 客户订单（金额单位：分）
 */
@Data
public class CustomerOrderDto {

    private Long bizId;

    private String corpId;

    private String orderNo;

    private Integer orderStatus;

    private String customerName;

    private String customerMobile;

    private String receiveAddress;

    private List<OrderSkuListReq> orderSkuListReqs;

    private List<OrderRecordReq> orderRecordReqs;

    private Date orderCreateTime;

    private Long createBy;

    private Integer realServicePeriod;

    private Integer freeServicePeriod;

    private Date realServicePeriodTime;

    private Date freeServicePeriodTime;
}
