/*
 * One order line named only by its SKU number.
 */
package cn.mirevo.customer.center.dto.req.order;

import lombok.Data;

/**
 * 订单里的一个 SKU
 */
@Data
public class OrderSkuListReq {

    private String skuNo;
}
