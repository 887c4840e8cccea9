/*
 * Serializable row for one order of the order centre. It holds customer and delivery data,
 * amounts, pay/order/refund status codes, line items and payments. Amounts are Long and status
 * codes bare Integers. Service periods come both as counts and as end Dates.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 订单列表的一行: an order of the order centre.
 */
@Data
public class OrderListResp implements Serializable {

    private Long bizId;

    private String orderNo;

    private String source;

    private String customerName;

    private String customerMobile;

    private String deliveryAddress;

    private Long totalAmount;

    private Long paidAmount;

    private Integer payStatus;

    private Integer orderStatus;

    private Long refundAmount;

    private Integer refundStatus;

    private Date orderTime;

    private Long createBy;

    /**
     * skuNames holds only names, while skuList holds full lines with number, price and quantity;
     * the two are filled separately.
     */
    private List<String> skuNames;

    private List<OrderSkuResp> skuList;

    private List<OrderPayRecordResp> payRecords;

    private Integer realServicePeriod;

    private Integer freeServicePeriod;

    private Date realServicePeriodTime;

    private Date freeServicePeriodTime;
}
