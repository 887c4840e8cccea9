package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;

/**
 * 客户中心：订单
 */
public interface CcCustomerOrderService {

    PageOrderListResp orderList(QueryOrderListReq req);
}
