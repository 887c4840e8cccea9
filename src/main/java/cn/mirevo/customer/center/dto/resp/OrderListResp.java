package cn.mirevo.customer.center.dto.resp;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 订单列表的一行（金额单位：分）
 */
@Data
public class OrderListResp {

    private Long bizId;

    private String orderNo;

    private String customerName;

    private String customerMobile;

    private String deliveryAddress;

    private Long paidAmount;

    private Date orderTime;

    private List<OrderSkuResp> skuList;

    private Long createBy;

    private Integer realServicePeriod;

    private Integer freeServicePeriod;

    private Date realServicePeriodTime;

    private Date freeServicePeriodTime;
}
