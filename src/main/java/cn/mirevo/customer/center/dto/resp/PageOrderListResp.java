/*
 * One page of order rows; total is an Integer count.
 */
package cn.mirevo.customer.center.dto.resp;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A page of orders.
 */
@Data
public class PageOrderListResp implements Serializable {

    private List<OrderListResp> list;

    private Integer total;
}
