package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * A product line of an order.
 */
@Data
public class OrderSkuResp implements Serializable {

    private String skuNo;

    private String skuName;

    private Long price;

    private Integer num;
}
