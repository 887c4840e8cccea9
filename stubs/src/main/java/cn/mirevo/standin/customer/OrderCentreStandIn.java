package cn.mirevo.standin.customer;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.order.OrderRecordReq;
import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderPayRecordResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcCustomerRefundOrderService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the customer/order centre (another program of the larger system): its orders,
 * their payments and refund orders, and its customer numbers, kept in memory. Orders come in
 * through addOrder, which plays the order centre's own order entry.
 */
@Service
public class OrderCentreStandIn implements CcCustomerOrderService, CcCustomerRefundOrderService, CcCustomerNumService {

    private final Map<String, OrderListResp> orders = new ConcurrentHashMap<>();

    private final Map<String, SetOrderRefundInfoReq> refundOrders = new ConcurrentHashMap<>();

    private final Map<String, String> customerNums = new ConcurrentHashMap<>();

    /** Enters an order of one product for a customer; the customer gets a number on first order. */
    public OrderListResp addOrder(Long bizId, String orderNo, String customerName, String mobile, Long totalAmount,
            Long createBy, String skuNo, String skuName) {
        OrderListResp order = new OrderListResp();
        order.setBizId(bizId);
        order.setOrderNo(orderNo);
        order.setSource("SCRM");
        order.setCustomerName(customerName);
        order.setCustomerMobile(mobile);
        order.setTotalAmount(totalAmount);
        order.setPaidAmount(0L);
        order.setPayStatus(PayStatusEnum.UNPAID.getValue());
        order.setOrderTime(new Date());
        order.setCreateBy(createBy);
        OrderSkuResp sku = new OrderSkuResp();
        sku.setSkuNo(skuNo);
        sku.setSkuName(skuName);
        sku.setPrice(totalAmount);
        sku.setNum(1);
        order.setSkuList(new ArrayList<>(Collections.singletonList(sku)));
        order.setSkuNames(new ArrayList<>(Collections.singletonList(skuName)));
        order.setPayRecords(new ArrayList<>());
        customerNums.computeIfAbsent(bizId + ":" + mobile, k -> "C" + (customerNums.size() + 1));
        orders.put(orderNo, order);
        return order;
    }

    public OrderListResp order(String orderNo) {
        return orders.get(orderNo);
    }

    public SetOrderRefundInfoReq refundOrder(String refundNo) {
        return refundOrders.get(refundNo);
    }

    @Override
    public PageOrderListResp orderList(QueryOrderListReq req) {
        List<OrderListResp> list = orders.values().stream()
                .filter(o -> Objects.equals(o.getBizId(), req.getBizId()))
                .filter(o -> StringUtils.isBlank(req.getOrderNo()) || req.getOrderNo().equals(o.getOrderNo()))
                .filter(o -> req.getOrderNos() == null || req.getOrderNos().contains(o.getOrderNo()))
                .filter(o -> StringUtils.isBlank(req.getSkuName())
                        || o.getSkuNames().stream().anyMatch(n -> n.contains(req.getSkuName())))
                .filter(o -> StringUtils.isBlank(req.getNameOrMobile())
                        || StringUtils.contains(o.getCustomerName(), req.getNameOrMobile())
                        || StringUtils.contains(o.getCustomerMobile(), req.getNameOrMobile()))
                .collect(Collectors.toList());
        PageOrderListResp resp = new PageOrderListResp();
        resp.setList(list);
        resp.setTotal(list.size());
        return resp;
    }

    @Override
    public void setOrderPayStatus(SetOrderPayStatusReq req) {
        OrderListResp order = existing(req.getBizId(), req.getOrderNo());
        order.setPaidAmount(req.getPaidAmount());
        order.setPayStatus(req.getPayStatus());
        if (req.getOrderStatus() != null) {
            order.setOrderStatus(req.getOrderStatus());
        }
    }

    @Override
    public void addOrderPayRecord(OrderRecordReq req) {
        OrderListResp order = existing(req.getBizId(), req.getOrderNo());
        order.getPayRecords().removeIf(r -> Objects.equals(r.getPayNo(), req.getPayNo()));
        OrderPayRecordResp record = new OrderPayRecordResp();
        record.setPayNo(req.getPayNo());
        record.setPayAmount(req.getPayAmount());
        record.setPayStatus(req.getPayStatus());
        record.setPayTime(req.getPayTime());
        record.setChannelType(req.getChannelType());
        record.setPlatformType(req.getPlatformType());
        record.setEntry(req.getEntry());
        order.getPayRecords().add(record);
    }

    @Override
    public void setOrderPayTimeoutStatus(List<String> orderNos, List<String> payNos) {
        for (String orderNo : orderNos) {
            OrderListResp order = orders.get(orderNo);
            if (order != null) {
                order.getPayRecords().stream().filter(r -> payNos.contains(r.getPayNo()))
                        .forEach(r -> r.setPayStatus(PayStatusEnum.TIMEOUT.getValue()));
            }
        }
    }

    @Override
    public void setOrderRefundInfo(SetOrderRefundInfoReq req) {
        OrderListResp order = existing(req.getBizId(), req.getOrderNo());
        order.setRefundAmount(req.getRefundAmount());
        order.setRefundStatus(req.getRefundStatus());
    }

    @Override
    public void refundOrder(SetOrderRefundInfoReq req) {
        existing(req.getBizId(), req.getOrderNo());
        refundOrders.put(req.getRefundNo(), req);
    }

    @Override
    public void setRefundRecord(RefundOrderReq req) {
        SetOrderRefundInfoReq refund = refundOrders.get(req.getRefundNo());
        if (refund == null || !Objects.equals(refund.getBizId(), req.getBizId())) {
            throw new IllegalArgumentException("退款单不存在: " + req.getRefundNo());
        }
        refund.setRefundFailReason(req.getRefundFailReason());
    }

    @Override
    public Map<String, String> batchGetCustomerNumByMobile(Long bizId, List<String> mobiles) {
        Map<String, String> nums = new HashMap<>();
        for (String mobile : mobiles) {
            String num = customerNums.get(bizId + ":" + mobile);
            if (num != null) {
                nums.put(mobile, num);
            }
        }
        return nums;
    }

    private OrderListResp existing(Long bizId, String orderNo) {
        OrderListResp order = orders.get(orderNo);
        if (order == null || !Objects.equals(order.getBizId(), bizId)) {
            throw new IllegalArgumentException("订单不存在: " + orderNo);
        }
        return order;
    }
}
