package cn.mirevo.standin.pay;

import cn.mirevo.pay.business.component.PayCertBackgroundService;
import cn.mirevo.pay.business.dto.request.OrderQuerySimpleRequest;
import cn.mirevo.pay.business.dto.request.OrderRequest;
import cn.mirevo.pay.business.dto.request.RefundQueryReq;
import cn.mirevo.pay.business.dto.request.RefundRequest;
import cn.mirevo.pay.business.dto.request.ScrmPayConfigDto;
import cn.mirevo.pay.business.dto.request.TransRequest;
import cn.mirevo.pay.business.dto.request.trans.AliPayAccount;
import cn.mirevo.pay.business.dto.request.trans.TransTargetInfoReq;
import cn.mirevo.pay.business.dto.response.BaseResponse;
import cn.mirevo.pay.business.dto.response.OrderData;
import cn.mirevo.pay.business.dto.response.OrderQueryData;
import cn.mirevo.pay.business.dto.response.PayAppResp;
import cn.mirevo.pay.business.dto.response.RefundQueryResp;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.pay.business.enums.PayChannelType;
import cn.mirevo.pay.business.enums.PayEventType;
import cn.mirevo.pay.business.enums.PayMessageType;
import cn.mirevo.pay.business.event.PayEvent;
import cn.mirevo.pay.business.service.CorpPayAppService;
import cn.mirevo.pay.business.service.PayOrderService;
import cn.mirevo.pay.business.service.PayRefundService;
import cn.mirevo.pay.business.service.PayTransService;
import cn.mirevo.pay.business.service.ScrmPayConfigService;
import cn.mirevo.pay.business.status.RefundHeaderStatus;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the pay centre (another program of the larger system): merchant configs, pay
 * orders, refunds and transfers, kept in memory. It checks each request's sign, places orders and
 * answers them unpaid; only test code marks an order paid (markPaid, playing the payer). Refunds
 * and transfers wait for audit (PayAuditStandIn). What the pay centre would publish, its messages
 * and events, is kept for whoever delivers them (takeMessages / takeEvents).
 */
@Service
public class PayCentreStandIn implements PayOrderService, PayRefundService, PayTransService, ScrmPayConfigService,
        CorpPayAppService {

    /** A pay order. */
    static class Order {
        String orderNum;
        String bizOrderNum;
        String corpId;
        String appId;
        long headerAmount;
        long amount;
        int channelType;
        boolean paid;
        String outOrderNum;
    }

    /** A refund (REFUND) or transfer (TRANS) and its audit state. */
    static class Item {
        PayMessageType kind;
        String corpId;
        String appId;
        String requestId;
        String bizOrderNum;
        String bizNum;
        long amount;
        String reason;
        AliPayAccount account;
        RefundHeaderStatus status = RefundHeaderStatus.WAIT_AUDIT;
        String batchNum;
        String payNum;
        String outNum;
        String remark;
        Date createTime = new Date();
        Date updateTime = new Date();
    }

    private final AtomicLong seq = new AtomicLong(System.currentTimeMillis() % 1000000L * 1000L);

    private final Map<String, Map<String, ScrmPayConfigDto>> configs = new ConcurrentHashMap<>();

    private final Map<String, Order> orders = new ConcurrentHashMap<>();

    final Map<String, Item> items = new ConcurrentHashMap<>();

    private final List<PayMessageDto> messages = Collections.synchronizedList(new ArrayList<>());

    private final List<PayEvent> events = Collections.synchronizedList(new ArrayList<>());

    @Autowired
    private PayCertBackgroundService payCertBackgroundService;

    String next(String prefix) {
        return prefix + seq.incrementAndGet();
    }

    @Override
    public String setConfig(ScrmPayConfigDto config) {
        Map<String, ScrmPayConfigDto> corpConfigs = configs.computeIfAbsent(config.getCorpId(), k -> new ConcurrentHashMap<>());
        if (Objects.equals(config.getIsDeleted(), 1)) {
            corpConfigs.remove(config.getPayType());
        } else {
            corpConfigs.put(config.getPayType(), config);
        }
        return config.getAppId();
    }

    @Override
    public List<PayAppResp> getCorpPayAppsByCorpId(String corpId, String payType) {
        return configs.getOrDefault(corpId, Collections.emptyMap()).values().stream()
                .filter(c -> payType == null || payType.equals(c.getPayType()))
                .map(c -> {
                    PayAppResp app = new PayAppResp();
                    app.setCorpId(corpId);
                    app.setAppId(c.getAppId());
                    app.setPayType(c.getPayType());
                    app.setPayId(c.getPayId());
                    return app;
                }).collect(Collectors.toList());
    }

    @Override
    public BaseResponse<OrderData> order(OrderRequest request) {
        if (!signed(request, request.getSign())) {
            return BaseResponse.fail("签名错误");
        }
        ScrmPayConfigDto config = configs.getOrDefault(request.getCorpId(), Collections.emptyMap()).values().stream()
                .findFirst().orElse(null);
        if (config == null) {
            return BaseResponse.fail("商户未配置支付");
        }
        PayChannelType channel = PayChannelType.get(request.getChannelType());
        if (channel == null || request.getOrderHeaderDto() == null) {
            return BaseResponse.fail("支付方式不支持");
        }
        long amount = Long.parseLong(request.getTotalAmount());
        long headerAmount = Long.parseLong(request.getOrderHeaderDto().getAmount());
        String bizOrderNum = request.getOrderHeaderDto().getBizOrderNum();
        long paid = paidAmount(bizOrderNum);
        if (paid >= headerAmount) {
            return BaseResponse.fail("订单已支付");
        }
        if (amount <= 0 || paid + amount > headerAmount) {
            return BaseResponse.fail("支付金额超过订单待付金额");
        }
        Order order = new Order();
        order.orderNum = next("PO");
        order.bizOrderNum = bizOrderNum;
        order.corpId = request.getCorpId();
        order.appId = config.getAppId();
        order.headerAmount = headerAmount;
        order.amount = amount;
        order.channelType = channel.getValue();
        orders.put(order.orderNum, order);
        OrderData data = new OrderData();
        data.setOrderNum(order.orderNum);
        data.setBizOrderNum(bizOrderNum);
        data.setJumpUrl("standin-pay://cashier/" + channel.getServiceCode() + "/" + order.orderNum);
        data.setExtraData(ImmutableMap.of("appId", order.appId, "amount", amount));
        return BaseResponse.ok(data);
    }

    /** The payer pays the pay order (test code only); answers the ORDER message it publishes. */
    public PayMessageDto markPaid(String orderNum) {
        Order order = orders.get(orderNum);
        order.paid = true;
        order.outOrderNum = next("WX");
        PayMessageDto msg = new PayMessageDto();
        msg.setMsgType(PayMessageType.ORDER.name());
        msg.setOrderNum(orderNum);
        msg.setBizOrderNum(order.bizOrderNum);
        msg.setBody(JSON.toJSONString(ImmutableMap.of("orderNum", orderNum, "outOrderNum", order.outOrderNum)));
        messages.add(msg);
        return msg;
    }

    @Override
    public BaseResponse<OrderQueryData> queryOrderSimple(OrderQuerySimpleRequest request) {
        Order order = orders.get(request.getOrderNum());
        if (order == null) {
            return BaseResponse.fail("订单不存在");
        }
        OrderQueryData data = new OrderQueryData();
        data.setOrderNum(order.orderNum);
        data.setBizOrderNum(order.bizOrderNum);
        data.setAppId(order.appId);
        data.setStatus(order.paid ? 1 : 0);
        return BaseResponse.ok(data);
    }

    @Override
    public BaseResponse<RefundQueryResp> queryRefund(RefundQueryReq req) {
        List<String> transNums = req.getBizTransNums() == null ? Collections.emptyList() : req.getBizTransNums();
        List<Item> refunds = items.values().stream()
                .filter(i -> i.kind == PayMessageType.REFUND ? req.getBizOrderNum().equals(i.bizOrderNum) : transNums.contains(i.bizNum))
                .collect(Collectors.toList());
        RefundQueryResp resp = new RefundQueryResp();
        resp.setPayAmount(paidAmount(req.getBizOrderNum()));
        resp.setTotalAmount(orders.values().stream().filter(o -> o.bizOrderNum.equals(req.getBizOrderNum()))
                .mapToLong(o -> o.headerAmount).max().orElse(0L));
        resp.setHaveRefundAmount(sum(refunds, RefundHeaderStatus.SUCCESS));
        resp.setRefundingAmount(sum(refunds, RefundHeaderStatus.WAIT_AUDIT) + sum(refunds, RefundHeaderStatus.PROCESSING));
        resp.setRemainAmount(resp.getPayAmount() - resp.getHaveRefundAmount() - resp.getRefundingAmount());
        resp.setCanBackRefund(resp.getPayAmount() > 0);
        return BaseResponse.ok(resp);
    }

    @Override
    public BaseResponse refund(RefundRequest request) {
        if (!signed(request, request.getSign())) {
            return BaseResponse.fail("签名错误");
        }
        if (items.containsKey(request.getBizRefundNum())) {
            return BaseResponse.fail("退款单号重复");
        }
        Order paidOrder = orders.values().stream().filter(o -> o.paid && o.bizOrderNum.equals(request.getBizOrderNum()))
                .findFirst().orElse(null);
        long amount = Long.parseLong(request.getAmount());
        RefundQueryReq query = new RefundQueryReq();
        query.setBizOrderNum(request.getBizOrderNum());
        if (paidOrder == null || amount > queryRefund(query).getData().getRemainAmount()) {
            return BaseResponse.fail("退款金额超过可退金额");
        }
        Item item = newItem(PayMessageType.REFUND, request.getCorpId(), request.getRequestId(), request.getBizOrderNum(),
                request.getBizRefundNum(), amount, request.getRefundReason());
        item.appId = paidOrder.appId;
        return BaseResponse.ok(null);
    }

    @Override
    public BaseResponse trans(TransRequest request) {
        if (!signed(request, request.getSign())) {
            return BaseResponse.fail("签名错误");
        }
        if (items.containsKey(request.getBizTransNum())) {
            return BaseResponse.fail("转账单号重复");
        }
        BaseResponse<String> appId = queryAvailableAppId(request.getCorpId());
        if (!appId.isSuccess()) {
            return appId;
        }
        Item item = newItem(PayMessageType.TRANS, request.getCorpId(), request.getRequestId(), request.getBizOrderNum(),
                request.getBizTransNum(), Long.parseLong(request.getAmount()), request.getRefundReason());
        item.appId = appId.getData();
        item.account = request.getAccountInfo();
        return BaseResponse.ok(null);
    }

    @Override
    public BaseResponse updateTransTargetInfo(TransTargetInfoReq req) {
        if (!signed(req, req.getSign())) {
            return BaseResponse.fail("签名错误");
        }
        Item item = items.get(req.getBizTransNum());
        if (item == null || item.kind != PayMessageType.TRANS || !Objects.equals(item.corpId, req.getCorpId())) {
            return BaseResponse.fail("转账单不存在");
        }
        if (item.status != RefundHeaderStatus.WAIT_AUDIT && item.status != RefundHeaderStatus.FAIL) {
            return BaseResponse.fail("转账单已处理");
        }
        item.account = req.getAccountInfo();
        item.status = RefundHeaderStatus.WAIT_AUDIT;
        item.updateTime = new Date();
        return BaseResponse.ok(null);
    }

    @Override
    public BaseResponse<String> queryAvailableAppId(String corpId) {
        return configs.getOrDefault(corpId, Collections.emptyMap()).values().stream().findFirst()
                .map(c -> BaseResponse.ok(c.getAppId()))
                .orElseGet(() -> BaseResponse.fail("没有可用的转账应用"));
    }

    /** The receiving account turns out wrong (test code only); answers the event it publishes. */
    public PayEvent wrongAccount(String bizTransNum) {
        Item item = items.get(bizTransNum);
        item.status = RefundHeaderStatus.FAIL;
        item.updateTime = new Date();
        return event(PayEventType.TransWrongAccount, item, null);
    }

    /** The messages published since the last call. */
    public List<PayMessageDto> takeMessages() {
        synchronized (messages) {
            List<PayMessageDto> taken = new ArrayList<>(messages);
            messages.clear();
            return taken;
        }
    }

    /** The events published since the last call. */
    public List<PayEvent> takeEvents() {
        synchronized (events) {
            List<PayEvent> taken = new ArrayList<>(events);
            events.clear();
            return taken;
        }
    }

    void publish(PayMessageDto msg) {
        messages.add(msg);
    }

    PayEvent event(PayEventType type, Item item, String remark) {
        PayEvent event = new PayEvent();
        event.setEventType(type.getType());
        if (item.kind == PayMessageType.REFUND) {
            event.setBizRefundNum(item.bizNum);
        } else {
            event.setBizTransNum(item.bizNum);
        }
        event.setBody(JSON.toJSONString(Collections.singletonMap("remark", StringUtils.defaultString(remark))));
        events.add(event);
        return event;
    }

    /** The pay order number a business order was paid with. */
    String paidOrderNum(String bizOrderNum) {
        return orders.values().stream().filter(o -> o.paid && o.bizOrderNum.equals(bizOrderNum))
                .map(o -> o.orderNum).findFirst().orElse(null);
    }

    private Item newItem(PayMessageType kind, String corpId, String requestId, String bizOrderNum, String bizNum,
            long amount, String reason) {
        Item item = new Item();
        item.kind = kind;
        item.corpId = corpId;
        item.requestId = requestId;
        item.bizOrderNum = bizOrderNum;
        item.bizNum = bizNum;
        item.amount = amount;
        item.reason = reason;
        items.put(bizNum, item);
        return item;
    }

    private long paidAmount(String bizOrderNum) {
        return orders.values().stream().filter(o -> o.paid && o.bizOrderNum.equals(bizOrderNum)).mapToLong(o -> o.amount).sum();
    }

    private static long sum(List<Item> list, RefundHeaderStatus status) {
        return list.stream().filter(i -> i.status == status).mapToLong(i -> i.amount).sum();
    }

    private boolean signed(Object request, String sign) {
        return StringUtils.isNotBlank(sign) && sign.equals(payCertBackgroundService.getSign(request));
    }
}
