package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;

/**
 * The order centre's refund orders (another program).
 */
public interface CcCustomerRefundOrderService {

    void setRefundRecord(RefundOrderReq req);
}
