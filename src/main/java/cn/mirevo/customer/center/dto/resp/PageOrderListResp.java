package cn.mirevo.customer.center.dto.resp;

import java.util.List;

import lombok.Data;

/**
 * 订单列表
 */
@Data
public class PageOrderListResp {

    private List<OrderListResp> list;
}
