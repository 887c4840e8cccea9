package cn.mirevo.customer.center.service;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.resp.CustomerOrderSimpleInfoResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;

import java.util.List;

/**
 * 客户中心：订单
 */
public interface CcCustomerOrderService {

    PageOrderListResp orderList(QueryOrderListReq req);

    CustomerOrderSimpleInfoResp queryOrderSimpleInfoByOrderNo(Long bizId, String orderNo);

    void updateOrderContractSignStatus(String orderNo, Integer signStatus);

    void setOrderPayStatus(SetOrderPayStatusReq req);

    void addOrderPayRecord(OrderRecordReq req);

    /** Marks the payments (by pay number) of the orders as timed out. */
    void setOrderPayTimeoutStatus(List<String> orderNos, List<String> payNos);

    /** Sets the refunded amount and refund state of an order. */
    void setOrderRefundInfo(SetOrderRefundInfoReq req);

    /** Adds or updates one refund order of an order. */
    void refundOrder(SetOrderRefundInfoReq req);
}
