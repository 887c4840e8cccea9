/*
 * Serializable filter for one business's orders. It matches by one order number, a list of them, a
 * SKU name or name/mobile text. pageNum and pageSize are nullable Integers.
 */
package cn.mirevo.customer.center.dto.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * Filters the order centre's orders of a business.
 */
@Data
public class QueryOrderListReq implements Serializable {

    private Long bizId;

    private String orderNo;

    private List<String> orderNos;

    private String skuName;

    private String nameOrMobile;

    private Integer pageNum;

    private Integer pageSize;
}
