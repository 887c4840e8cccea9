package cn.mirevo.scrm.payconfig.service;

import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.scrm.payconfig.dto.req.OrderPayReq;
import cn.mirevo.scrm.payconfig.dto.req.OrderStatusReq;
import cn.mirevo.scrm.payconfig.dto.resp.OrderPayResp;
import cn.mirevo.scrm.payconfig.dto.resp.OrderStatusResp;

import com.kuaike.scrm.dal.payorder.entity.PayOrder;

/**
 * Pays order-centre orders through the pay centre and follows what it reports.
 */
public interface OrderPayService {

    /** The pay and refund state of an order. */
    OrderStatusResp orderStatus(OrderStatusReq req);

    /** Places a payment of an order, or answers the one still unpaid. */
    OrderPayResp pay(OrderPayReq req);

    /** Applies a pay centre message: an order paid, a refund or a transfer done. */
    void handlePayMessage(PayMessageDto payMessageDto);

    /** Applies a paid message in one transaction. */
    void handleOrderPaid(PayMessageDto payMessageDto);

    /** Tells who listens on the pay order topic that a pay order changed. */
    void sendPayOrderChangeMsg(PayOrder payOrder);

    /** Times out the payments left unpaid for more than 31 minutes. */
    void handleOrderPayTimeout();
}
