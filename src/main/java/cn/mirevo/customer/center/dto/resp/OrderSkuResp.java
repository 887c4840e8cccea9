package cn.mirevo.customer.center.dto.resp;

import lombok.Data;

/**
 * 订单里的一个 SKU
 */
@Data
public class OrderSkuResp {

    private String skuNo;
}
