/*
 * Lists refund orders by a filter and updates a refund record's failure reason by refund number.
 */
package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.QueryRefundOrderListReq;
import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;
import cn.mirevo.customer.center.dto.resp.PageRefundOrderListResp;

/**
 * 客户中心：退款单
 */
public interface CcCustomerRefundOrderService {

    /**
     * Answers with only a list of rows; the result type carries no total count.
     */
    PageRefundOrderListResp refundOrderList(QueryRefundOrderListReq req);

    void setRefundRecord(RefundOrderReq req);
}
