/*
 * Drives payment for order-center orders through an external payment center and keeps the local
 * PayOrder and PayRecord tables in step with it. pay() checks the local PayOrder and either
 * returns a still-unpaid PayRecord's payment details or places a new signed order; it then inserts
 * the PayOrder (once per order number) and one PayRecord per attempt. savePayOrder() stores the
 * same pair for a payment placed elsewhere. Callbacks enter handlePayMessage: for paid orders it
 * locks on the business order number and calls handleOrderPaid through the injected proxy, so the
 * recount of the paid total and the Kafka change message run in one transaction. A scheduled job
 * marks stale unpaid records as timed out, and orderStatus() combines local records with the
 * payment center's refund query.
 */
package cn.mirevo.scrm.payconfig.service.impl;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.OrderSkuResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.pay.business.component.PayCertBackgroundService;
import cn.mirevo.pay.business.dto.request.OrderRequest;
import cn.mirevo.pay.business.dto.request.RefundQueryReq;
import cn.mirevo.pay.business.dto.response.BaseResponse;
import cn.mirevo.pay.business.dto.response.OrderData;
import cn.mirevo.pay.business.dto.response.RefundQueryResp;
import cn.mirevo.pay.business.dto.vo.OrderHeaderDto;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.pay.business.enums.PayChannelType;
import cn.mirevo.pay.business.enums.PayMessageType;
import cn.mirevo.pay.business.service.PayOrderService;
import cn.mirevo.pay.business.service.PayRefundService;
import cn.mirevo.scrm.payconfig.dto.req.OrderPayReq;
import cn.mirevo.scrm.payconfig.dto.req.OrderStatusReq;
import cn.mirevo.scrm.payconfig.dto.resp.OrderPayResp;
import cn.mirevo.scrm.payconfig.dto.resp.OrderStatusResp;
import cn.mirevo.scrm.payconfig.service.OrderPayService;
import cn.mirevo.scrm.payconfig.service.OrderRefundService;
import cn.mirevo.scrm.payconfig.service.PayConfigService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.component.DistributedLock;
import com.kuaike.scrm.common.service.ScrmPayOrderService;
import com.kuaike.scrm.common.service.ScrmUserService;
import com.kuaike.scrm.common.service.dto.PayOrderReq;
import com.kuaike.scrm.common.utils.KafkaClientUtils;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.common.utils.MoneyConverterUtil;
import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.entity.PayRecord;
import com.kuaike.scrm.dal.payorder.entity.PayRefundRecord;
import com.kuaike.scrm.dal.payorder.mapper.PayOrderMapper;
import com.kuaike.scrm.dal.payorder.mapper.PayRecordMapper;
import com.kuaike.scrm.dal.payorder.mapper.PayRefundRecordMapper;
import com.kuaike.scrm.dal.shop.entity.ShopOrder;
import com.kuaike.scrm.dal.shop.mapper.ShopOrderMapper;
import com.kuaike.scrm.remind.dto.req.PaySuccessRemindDto;
import com.kuaike.scrm.remind.dto.req.PayTimeOutRemindDto;
import com.kuaike.scrm.remind.service.OrderRemindService;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class OrderPayServiceImpl implements OrderPayService, ScrmPayOrderService {

    @Autowired
    private PayOrderMapper payOrderMapper;
    @Autowired
    private PayOrderService payOrderService;
    @Autowired
    private PayRefundService payRefundService;
    @Autowired
    private PayCertBackgroundService payCertBackgroundService;
    @Autowired
    private PayConfigService payConfigService;
    @Autowired
    private PayRecordMapper payRecordMapper;
    @Autowired
    private OrderRefundService orderRefundService;
    @Autowired
    private OrderRemindService orderRemindService;
    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private CcCustomerOrderService ccCustomerOrderService;
    @Autowired
    private OrderPayService self;
    /**
     * Distributed lock that serialises paid-callback handling per business order number in
     * handlePaidMessage.
     */
    @Autowired
    private DistributedLock lock;
    @Autowired
    private PayRefundRecordMapper payRefundRecordMapper;
    @Autowired
    private ShopOrderMapper shopOrderMapper;

    /**
     * Kafka topic that receives every PayOrder snapshot written by handleOrderPaid via
     * sendPayOrderChangeMsg.
     */
    @Value("${kafka.topic.pay_order_change}")
    private String payOrderChangeTopic;
    @Autowired
    private KafkaClientUtils kafkaClient;

    /**
     * Called after each new or updated pay record in pay, handleOrderPaid and savePayOrder, so the
     * customer order follows the PayOrder and PayRecord just written.
     */
    @Autowired
    private UpdateCustomerOrderDelayManager updateCustomerOrderDelayManager;

    /**
     * Record statuses whose amounts count as committed in orderStatus: paid money plus attempts
     * still awaiting payment. Timed-out and other records free their amount for a new payment.
     */
    private Set<Integer> holdStatus = Sets.newHashSet(
            PayStatusEnum.PAID.getValue(),
            PayStatusEnum.UNPAID.getValue()
    );
    /**
     * Returns defaults when no local PayOrder exists; otherwise the refund state comes from the
     * payment center and the remaining payable amount from local pay records. A null or failed
     * refund query raises a BusinessException instead of returning partial data.
     */
    @Override
    public OrderStatusResp orderStatus(OrderStatusReq req) {
        log.info("orderStatus with req={}", req);
        req.validate();
        Long bizId = LoginUtils.getCurrentUserBizId();
        PayOrder payOrder = payOrderMapper.queryByOrderNo(req.getOrderNo());
        if (Objects.isNull(payOrder)) {
            return getOrderStatusResp(req);
        }
        // 1、查询退款相关信息
        String bizOrderNo = req.getOrderNo();
        // Only the refund records of the TRANSFER refund type are collected here, and their refund
        // numbers go with the query so the payment center can include those transactions.
        List<String> bizTransNums =
                payRefundRecordMapper.queryRefundRecordsByBizOrderNums(Lists.newArrayList(bizOrderNo), RefundTypeEnum.TRANSFER.getValue())
                        .stream().map(PayRefundRecord::getRefundNum).collect(Collectors.toList());
        RefundQueryReq refundQueryReq = new RefundQueryReq();
        refundQueryReq.setBizOrderNum(bizOrderNo);
        refundQueryReq.setBizTransNums(bizTransNums);
        BaseResponse<RefundQueryResp> refundQueryResp = payRefundService.queryRefund(refundQueryReq);
        if (Objects.isNull(refundQueryResp)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询退款订单异常，请联系开发人员");
        }
        log.info("refundQueryResp={}", JSON.toJSONString(refundQueryResp));
        if (!refundQueryResp.isSuccess()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, refundQueryResp.getMsg());
        }
        // 2、查询支付订单状态
        String orderStatusStr = getOrderStatusStr(payOrder);
        // 3、判断退款状态,以及可退余额
        RefundQueryResp refundResp = refundQueryResp.getData();
        String refundStatusStr = getRefundStatusStr(refundResp, payOrder);
        // Offline refunds are recorded only locally, so they are subtracted from the payment
        // center's remaining amount; for example remainAmount 8000 with offlineRefundAmount 2000
        // gives 6000, and a null offline amount counts as 0.
        Long remainRefundAmount = refundResp.getRemainAmount()
                - (Objects.isNull(payOrder.getOfflineRefundAmount()) ? 0L : payOrder.getOfflineRefundAmount());
        // 4、查询支付流水
        List<PayRecord> payRecords = payRecordMapper.queryPayRecordByOrderNo(bizId, req.getOrderNo());
        // Sums PAID and UNPAID record amounts and flags any UNPAID record. Example: total 10000
        // with records PAID 4000, UNPAID 3000 and TIMEOUT 2000 gives hold 7000, remaining payable
        // 3000 and haveNotPayOrder true.
        Long holdPayAmount = 0L;
        Boolean haveNotPayOrder = false;
        for (PayRecord payRecord : payRecords) {
            if (holdStatus.contains(payRecord.getStatus())) {
                holdPayAmount = holdPayAmount + payRecord.getAmount();
            }
            if(Objects.equals(PayStatusEnum.UNPAID.getValue(), payRecord.getStatus())){
                haveNotPayOrder = true;
            }
        }

        // 剩余可支付金额
        Long remainPayAmount = payOrder.getTotalAmount() - holdPayAmount;

        // canRefund and totalAmount come from the refund query, not from the local PayOrder.
        return buildOrderStatusResp(req, orderStatusStr, refundResp,
                refundStatusStr, remainRefundAmount, remainPayAmount, haveNotPayOrder);
    }

    /**
     * Default response for an order number with no local PayOrder: empty order status, refund
     * status NONE, no refund allowed and every amount 0.
     */
    private OrderStatusResp getOrderStatusResp(OrderStatusReq req) {
        OrderStatusResp resp = new OrderStatusResp();
        resp.setOrderStatus("");
        resp.setOrderNo(req.getOrderNo());
        resp.setRefundStatus("NONE");
        resp.setCanRefund(false);
        resp.setTotalAmount(0L);
        resp.setRemainRefundAmount(0L);
        resp.setRemainPayAmount(0L);
        resp.setHaveNotPayOrder(false);
        return resp;
    }

    private OrderStatusResp buildOrderStatusResp(OrderStatusReq req, String orderStatusStr, RefundQueryResp refundResp,
                                                 String refundStatusStr, Long remainRefundAmount, Long remainPayAmount, Boolean haveNotPayOrder) {
        OrderStatusResp resp = new OrderStatusResp();
        resp.setOrderNo(req.getOrderNo());
        resp.setOrderStatus(orderStatusStr);
        resp.setRefundStatus(refundStatusStr);
        resp.setCanRefund(refundResp.getCanBackRefund());
        resp.setRemainRefundAmount(remainRefundAmount);
        resp.setTotalAmount(refundResp.getTotalAmount());
        resp.setRemainPayAmount(remainPayAmount);
        resp.setHaveNotPayOrder(haveNotPayOrder);
        return resp;
    }

    /**
     * Picks the first match: REFUNDING if any amount is still refunding, else PART_REFUND or
     * REFUND by comparing online plus offline refunds with the paid amount. Example: paid 10000,
     * refunded 3000 online and 2000 offline gives 5000 and PART_REFUND. If refunding is not
     * allowed, nothing was refunded, or the refunded sum exceeds the paid amount, the result stays
     * NONE.
     */
    private String getRefundStatusStr(RefundQueryResp refundResp, PayOrder payOrder) {
       //无退款
        String refundStatusStr = "NONE";
        Long offlineRefundAmount = Objects.isNull(payOrder.getOfflineRefundAmount())
                ? 0L : payOrder.getOfflineRefundAmount();
        if (refundResp.getCanBackRefund()) {
            //可退款
            if (refundResp.getRefundingAmount() > 0) {
                //退款中
                refundStatusStr = "REFUNDING";
            } else if (refundResp.getHaveRefundAmount() + offlineRefundAmount > 0
                        && refundResp.getHaveRefundAmount() + offlineRefundAmount < refundResp.getPayAmount()) {
                //部分退款
                refundStatusStr = "PART_REFUND";
            } else if (Objects.equals(refundResp.getHaveRefundAmount() + offlineRefundAmount, refundResp.getPayAmount())) {
                //退款
                refundStatusStr = "REFUND";
            }
        }

        return refundStatusStr;
    }

    /**
     * Maps the stored pay status to the string reported to callers; TIMEOUT and any status not
     * listed fall into default and give an empty string.
     */
    private String getOrderStatusStr(PayOrder payOrder) {
        //支付状态
        String orderStatusStr;
        switch (PayStatusEnum.get(payOrder.getPayStatus())) {
            case UNPAID:
                orderStatusStr = "WAIT_PAY";
                break;
            case PAID:
                orderStatusStr = "PAID";
                break;
            case CLOSED:
                orderStatusStr = "CLOSED";
                break;
            case PART_PAID:
                orderStatusStr = "PART_PAID";
                break;
            case REFUND:
                orderStatusStr = "REFUND";
                break;
            default:
                orderStatusStr = "";
        }
        return orderStatusStr;
    }

    /**
     * One transaction covers the local inserts. The payment-center order is placed before them, so
     * a rollback here leaves that remote order in place.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public OrderPayResp pay(OrderPayReq req) {
        log.info("pay with req={}", req);
        req.validate();
        Long bizId = LoginUtils.getCurrentUserBizId();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long operatorId = LoginUtils.getCurrentUserId();
        //查询是否有此订单号
        PayOrder payOrder = payOrderMapper.queryByOrderNo(req.getOrderNo());
        OrderPayResp resp = new OrderPayResp();
        //已付款、已退款等状态不能再支付
        checkPayOrder(payOrder);
        //若最近一笔支付流水仍待支付，直接返回其支付信息
        PayRecord latestPayRecord = payRecordMapper.queryLatestPayRecordByOrderNo(req.getOrderNo());
        // A pending latest attempt is answered from the payInfo JSON saved by insertPayRecord,
        // before validateAll runs, so repeating the request returns the same payment details
        // without placing a second remote order.
        if (Objects.nonNull(latestPayRecord) && Objects.equals(PayStatusEnum.UNPAID.getValue(), latestPayRecord.getStatus())) {
            OrderData orderData = JSON.parseObject(latestPayRecord.getPayInfo(), OrderData.class);
            //未支付完毕
            resp.setJumpUrl(orderData.getJumpUrl());
            resp.setOrderNum(orderData.getOrderNum());
            resp.setBizOrderNum(orderData.getBizOrderNum());
            resp.setOutOrderNum(orderData.getOutOrderNum());
            resp.setExtraData(orderData.getExtraData());
            resp.setPayChannelCode(PayChannelType.get(latestPayRecord.getPayChannelType()).getServiceCode());
            resp.setPayAmount(latestPayRecord.getAmount());
            return resp;
        }
        //校验请求中的标准
        req.validateAll();
        // Once a PayOrder exists its total is fixed; each later attempt must quote the same total
        // and may only vary payAmount.
        if (Objects.nonNull(payOrder)) {
            //生成订单的需要校验总金额是否相等
            Preconditions.checkArgument(Objects.equals(payOrder.getTotalAmount(), req.getTotalAmount()), "已生成的订单总金额不能修改");
        }
        QueryOrderListReq queryOrderListReq = new QueryOrderListReq();
        queryOrderListReq.setBizId(bizId);
        queryOrderListReq.setOrderNo(req.getOrderNo());
        //查询订单中心订单
        PageOrderListResp orderListPageResp = ccCustomerOrderService.orderList(queryOrderListReq);
        // The order must exist in the order center for the current bizId; only the first listed
        // order and its first SKU are used.
        Preconditions.checkArgument(Objects.nonNull(orderListPageResp) && CollectionUtils.isNotEmpty(orderListPageResp.getList()),"订单在订单中心不存在");
        OrderListResp customerCenterOrder = orderListPageResp.getList().stream().findFirst().get();
        //无sku时随机生成商品编号
        String skuNo = UUID.randomUUID().toString().replace("-", "");
        // The random hex number remains the SKU number only when the order-center order has no
        // SKUs; buildOrderRequest uses it only as the WeChat Native productId.
        if (Objects.nonNull(customerCenterOrder) && CollectionUtils.isNotEmpty(customerCenterOrder.getSkuList())) {
            skuNo = customerCenterOrder.getSkuList().stream().findFirst().get().getSkuNo();
        }
        OrderRequest orderRequest = buildOrderRequest(corpId, req, skuNo);
        PayRecord payRecord;
        // Everything from the remote call to the inserts is wrapped, so any failure, including the
        // BusinessException built from the response message, is rethrown as a BusinessException
        // carrying only the message text.
        try {
            BaseResponse<OrderData> orderResponse = payOrderService.order(orderRequest);
            log.info("order req={}, resp={}", orderRequest, orderResponse);
            // The response echoes the payment center's order numbers and jump URL, but channel
            // code and amount come from this request.
            if (Objects.nonNull(orderResponse) && orderResponse.isSuccess()) {
                OrderData orderData = orderResponse.getData();
                resp.setBizOrderNum(orderData.getBizOrderNum());
                resp.setOrderNum(orderData.getOrderNum());
                resp.setOutOrderNum(orderData.getOutOrderNum());
                resp.setExtraData(orderData.getExtraData());
                resp.setJumpUrl(orderData.getJumpUrl());
                resp.setPayChannelCode(PayChannelType.get(req.getPayChannelType()).getServiceCode());
                resp.setPayAmount(req.getPayAmount());
            } else if (Objects.nonNull(orderResponse)) {
                log.warn("order pay fail with resp={}", orderResponse);
                String msg = "";
                if (StringUtils.isNotBlank(orderResponse.getMsg())) {
                    msg = orderResponse.getMsg();
                }
                // The third-party message, when present, takes precedence over the payment
                // center's own message.
                if (StringUtils.isNotBlank(orderResponse.getThirdPartMsg())) {
                    msg = orderResponse.getThirdPartMsg();
                }
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, msg);
            }
            //插入支付订单表和流水表
            if (Objects.isNull(payOrder)) {
                // The PayOrder is created only on the first attempt for an order number; later
                // attempts add PayRecords under the existing one.
                payOrder = insertPayOrder(req, bizId, corpId, operatorId);
            }
            payRecord = insertPayRecord(req, bizId, corpId, operatorId, orderRequest, orderResponse);
        } catch (Exception e) {
            // Rethrowing inside the transactional method rolls back any PayOrder or PayRecord
            // already inserted in this call.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getMessage());
        }
        // 更新当前订单
        updateCustomerOrderDelayManager.dealPayOrder(payOrder, payRecord);
        // The response is returned only after the customer order has been passed to the delay
        // manager.
        return resp;
    }

    /**
     * Builds the signed payment-center request: the header amount is the order total and the
     * request amount is this attempt's payAmount. For example, total 10000 paid as 6000 now gives
     * header 10000 and request 6000.
     */
    private OrderRequest buildOrderRequest(String corpId, OrderPayReq req, String skuNo) {
        OrderRequest orderRequest = new OrderRequest();
        OrderHeaderDto orderHeaderDto = new OrderHeaderDto();
        //业务订单号
        orderHeaderDto.setBizOrderNum(req.getOrderNo());
        orderHeaderDto.setBizOrderInfos("");
        //商品总金额
        orderHeaderDto.setAmount(String.valueOf(req.getTotalAmount()));
        orderRequest.setOrderHeaderDto(orderHeaderDto);
        // A fresh request id for each attempt; it is stored on the PayRecord as well.
        orderRequest.setRequestId(UUID.randomUUID().toString().replace("-", ""));
        orderRequest.setCorpId(corpId);
        //交易金额
        orderRequest.setTotalAmount(String.valueOf(req.getPayAmount()));
        //商品标题
        orderRequest.setSubject("订单中心订单");
        //选择的是支付类型
        orderRequest.setChannelType(req.getPayChannelType());
        //微信Native下单，productId为商品的ID
        switch (PayChannelType.get(req.getPayChannelType())) {
            // Only the WEIXIN_NATIVE channel gets extra params, a JSON object carrying the SKU
            // number as productId; every other channel sends none.
            case WEIXIN_NATIVE:
                orderRequest.setParams("{\"productId\":\"" + skuNo + "\"}");
                break;
            default:
                break;
        }
        // Signed last so that the signature is computed from the fully populated request.
        String sign = payCertBackgroundService.getSign(orderRequest);
        orderRequest.setSign(sign);
        return orderRequest;
    }

    /**
     * Stores one payment attempt as UNPAID. payTradeNum holds the payment center's order number,
     * which checkPayRecord later uses to find this record from a callback. tradeSeq starts as
     * outOrderNum and is overwritten when the paid callback arrives.
     */
    private PayRecord insertPayRecord(OrderPayReq req, Long bizId, String corpId, Long operatorId, OrderRequest orderRequest, BaseResponse<OrderData> orderResponse) {
        OrderData orderData = orderResponse.getData();
        PayRecord payRecord = new PayRecord();
        // The whole OrderData is kept as JSON so that pay() can return the same payment details
        // while the attempt is still unpaid.
        payRecord.setPayInfo(JSON.toJSONString(orderResponse.getData()));
        payRecord.setStatus(PayStatusEnum.UNPAID.getValue());
        payRecord.setBizId(bizId);
        payRecord.setOrderNum(req.getOrderNo());
        payRecord.setAmount(req.getPayAmount());
        payRecord.setPayChannelType(orderRequest.getChannelType());
        payRecord.setCorpId(corpId);
        payRecord.setCreateBy(operatorId);
        payRecord.setCreateTime(new Date());
        //支付平台流水号
        payRecord.setPayTradeNum(orderData.getOrderNum());
        payRecord.setTotalAmount(req.getTotalAmount());
        payRecord.setRemark("");
        payRecord.setRequestId(orderRequest.getRequestId());
        //业务流水号
        payRecord.setTradeSeq(orderData.getOutOrderNum());
        payRecord.setUpdateBy(operatorId);
        payRecord.setUpdateTime(new Date());
        payRecordMapper.insert(payRecord);
        return payRecord;
    }

    /**
     * Creates the PayOrder with nothing paid or refunded; the 0 offline refund amount is what
     * orderStatus subtracts and adds in its refund figures.
     */
    private PayOrder insertPayOrder(OrderPayReq req, Long bizId, String corpId, Long operatorId) {
        PayOrder payOrder = new PayOrder();
        payOrder.setPayAmount(0L);
        payOrder.setPayStatus(PayStatusEnum.UNPAID.getValue());
        payOrder.setOrderNum(req.getOrderNo());
        payOrder.setRefundStatus(RefundStatusEnum.NONE.getValue());
        payOrder.setPayRefundAmount(0L);
        payOrder.setBizId(bizId);
        payOrder.setCorpId(corpId);
        payOrder.setCreateBy(operatorId);
        // Set to 0 instead of left null; orderStatus and getRefundStatusStr still treat null as 0.
        payOrder.setOfflineRefundAmount(0L);
        payOrder.setTotalAmount(req.getTotalAmount());
        payOrder.setCreateTime(new Date());
        payOrder.setUpdateBy(operatorId);
        payOrder.setUpdateTime(new Date());
        payOrderMapper.insert(payOrder);
        return payOrder;
    }

    /**
     * A null PayOrder (a first payment) passes. PAID and REFUND are rejected with their own
     * messages and TIMEOUT is let through for a retry. Any other status whose numeric value is
     * above PART_PAID's is rejected with that status's description.
     */
    private void checkPayOrder(PayOrder payOrder) {
        if (Objects.nonNull(payOrder)) {
            if (Objects.equals(PayStatusEnum.PAID.getValue(), payOrder.getPayStatus())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "订单已付款完毕");
            }
            if (Objects.equals(PayStatusEnum.REFUND.getValue(), payOrder.getPayStatus())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "订单已退款");
            }
            // 超时状态允许重新支付
            if (Objects.equals(PayStatusEnum.TIMEOUT.getValue(), payOrder.getPayStatus())){
                // Returns before the numeric range check below, so a timed-out order can be paid
                // again whatever TIMEOUT's value is.
                return;
            }
            if (payOrder.getPayStatus() > PayStatusEnum.PART_PAID.getValue()) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, PayStatusEnum.get(payOrder.getPayStatus()).getDesc());
            }

        }
    }

    /**
     * 订单\退款\转账消息
     * @param payMessageDto 支付中心消息
     */
    @Override
    public void handlePayMessage(PayMessageDto payMessageDto) {
        // ORDER callbacks update local state and may send a success reminder; REFUND and TRANS are
        // handed to OrderRefundService; any other type is ignored.
        log.info("handlePayMessage with orderNum={}", payMessageDto.getOrderNum());
        PayMessageType msgType = PayMessageType.getType(payMessageDto.getMsgType());
        switch (msgType) {
            case ORDER:
                PayRecord payRecord = handlePaidMessage(payMessageDto);
                // Null means the callback was skipped or failed, so no payment-success reminder is
                // sent.
                if(payRecord == null) {
                    return;
                }
                sendPaySuccessRemind(payRecord);
                break;
            case REFUND:
                orderRefundService.handleRefundMsg(payMessageDto);
                break;
            case TRANS:
                orderRefundService.handTransMsg(payMessageDto);
                break;
            default:
                break;
        }
    }

    /**
     * Checks the record and order first so that known or already-paid callbacks are dropped
     * without taking the lock. Returns the record only when handleOrderPaid ran without throwing;
     * the caller uses it for the reminder.
     */
    private PayRecord handlePaidMessage(PayMessageDto payMessageDto) {
        PayRecord payRecord = checkPayRecord(payMessageDto.getOrderNum());
        if (payRecord == null) {
            return null;
        }

        PayOrder payOrder = checkPayOrder(payRecord.getOrderNum());
        if (payOrder == null) {
            return null;
        }
        //按业务订单号加锁，防止重复消息并发处理
        String key = "order-center:" + payMessageDto.getBizOrderNum();
        // The lock is keyed on the business order number, so concurrent callbacks for different
        // attempts of the same order are serialised. handleOrderPaid repeats both checks inside
        // the lock, so a duplicate that waited behind the first one finds the record already PAID
        // and stops.
        try {
            lock.lock(key, 10, 15, TimeUnit.SECONDS);
            self.handleOrderPaid(payMessageDto);
        } catch (Exception e) {
            // 支付订单更新异常不影响回调，但不发送支付成功提醒
            log.error("handleOrderPaid with error", e);
            // A failure is logged and swallowed, so the callback itself still completes; only the
            // reminder is skipped.
            return null;
        } finally {
            // Released in finally, so the key is freed whether handleOrderPaid succeeds, throws or
            // returns early.
            lock.unlock(key);
        }
        return payRecord;
    }

    /**
     * Returns the PayOrder only if it exists and is not already PAID; null tells callers to ignore
     * the message.
     */
    private PayOrder checkPayOrder(String orderNum) {
        PayOrder payOrder = payOrderMapper.queryByOrderNo(orderNum);
        if (Objects.isNull(payOrder)) {
            log.error("payOrder is not exist, bizOrderNum={}", orderNum);
            return null;
        }

        //已付款直接跳过消息
        if (Objects.equals(PayStatusEnum.PAID.getValue(), payOrder.getPayStatus())) {
            log.warn("payOrder have been paid, bizOrderNum={}", orderNum);
            return null;
        }
        return payOrder;
    }

    /**
     * Finds the record by payment-center trade number; a missing or already-PAID record yields
     * null, which makes duplicate paid callbacks no-ops.
     */
    private PayRecord checkPayRecord(String orderNum) {
        // orderNum为回调消息中的支付平台流水号
        PayRecord payRecord = payRecordMapper.queryByPayTradeNo(orderNum);
        if (Objects.isNull(payRecord)) {
            log.warn("payRecord is null, payTradeNo={}", orderNum);
            return null;
        }
        //已付款直接跳过消息
        if (Objects.equals(payRecord.getStatus(), PayStatusEnum.PAID.getValue())) {
            log.warn("payRecord have been pay, payTradeNo={}", orderNum);
            return null;
        }
        return payRecord;
    }

    /**
     * 处理消息走一个事务
     * @param payMessageDto
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void handleOrderPaid(PayMessageDto payMessageDto) {
        // Marks the record PAID and recomputes the order's paid amount from all of its PAID
        // records, so repeated or out-of-order callbacks cannot add the same amount twice.
        log.info("handleOrderPaid with payMessageDto={}", payMessageDto);
        // Re-checked here because this method runs under the lock, and an earlier callback may
        // have marked the record or order PAID since the unlocked check.
        PayRecord payRecord = checkPayRecord(payMessageDto.getOrderNum());
        if (payRecord == null) {
            return;
        }

        PayOrder payOrder = checkPayOrder(payRecord.getOrderNum());
        if (payOrder == null) {
            return;
        }
        //1.更新pay_record,支付成功
        payRecord.setStatus(PayStatusEnum.PAID.getValue());
        //更新支付宝和微信的支付流水号
        payRecord.setTradeSeq(JSONObject.parseObject(payMessageDto.getBody()).getString("outOrderNum"));
        payRecord.setUpdateTime(new Date());
        // The updated record is written first, so the query below already counts it as PAID.
        payRecordMapper.updateByPrimaryKey(payRecord);
        //2.重新计算支付总金额更改pay_order
        List<PayRecord> list = payRecordMapper.queryPayRecordByOrderNo(payRecord.getBizId(), payRecord.getOrderNum());
        // Example: total 10000 with PAID records 4000 and 6000 gives 10000, so the order becomes
        // PAID; 4000 alone gives PART_PAID. A sum of 0 or one above the total leaves the previous
        // status unchanged.
        Long successPayAmount = list.stream().filter(item -> Objects.equals(PayStatusEnum.PAID.getValue(), item.getStatus())).mapToLong(PayRecord::getAmount).sum();
        payOrder.setPayAmount(successPayAmount);
        //判断是否付完
        if (Objects.equals(payOrder.getPayAmount(), payOrder.getTotalAmount())) {
            payOrder.setPayStatus(PayStatusEnum.PAID.getValue());
        } else if (payOrder.getPayAmount() > 0L && payOrder.getPayAmount() < payOrder.getTotalAmount()) {
            payOrder.setPayStatus(PayStatusEnum.PART_PAID.getValue());
        }
        log.info("final payOrder={}", payOrder);
        // The whole PayOrder row is written back, including the recomputed payAmount and any
        // status change.
        payOrderMapper.updateByPrimaryKey(payOrder);
        // The Kafka message is sent while this transaction is still open, before the delay-manager
        // call and the commit.
        sendPayOrderChangeMsg(payOrder);
        // 更新当前订单
        updateCustomerOrderDelayManager.dealPayOrder(payOrder, payRecord);
    }

    /**
     * Serialises the whole PayOrder with Jackson and sends it to the configured pay-order change
     * topic.
     */
    @Override
    public void sendPayOrderChangeMsg(PayOrder payOrder) {
        log.info("sendPayOrderChangeMsg with payOrder={}", payOrder);
        kafkaClient.sendMessage(payOrderChangeTopic, JacksonUtil.obj2Str(payOrder));
    }

    /**
     * Orders found in the shop-order table get no reminder. The rest need a WeWork user number,
     * taken from the order-center order's creator, before paySuccessRemind is called.
     */
    private void sendPaySuccessRemind(PayRecord payRecord) {
        if(payRecord == null){
            log.warn("pay record is null");
            return;
        }
        log.info("payRecord: {}", JSON.toJSONString(payRecord));
        ShopOrder shopOrder = shopOrderMapper.queryByOrderId(payRecord.getOrderNum());
        if(shopOrder != null){
            log.info("order is meeting order, orderNum: {}", payRecord.getOrderNum());
            return;
        }
        PaySuccessRemindDto remindDto = new PaySuccessRemindDto();
        remindDto.setBizId(payRecord.getBizId());
        remindDto.setCorpId(payRecord.getCorpId());
        QueryOrderListReq orderListReq = new QueryOrderListReq();
        orderListReq.setBizId(payRecord.getBizId());
        orderListReq.setOrderNo(payRecord.getOrderNum());
        PageOrderListResp pageOrderListResp = ccCustomerOrderService.orderList(orderListReq);
        OrderListResp orderResp = null;
        if(CollectionUtils.isNotEmpty(pageOrderListResp.getList())){
            orderResp = pageOrderListResp.getList().get(0);
        }
        remindDto.setOrderNo(payRecord.getOrderNum());
        // The record amount is multiplied by 100 for the reminder; for example 150 becomes 15000.
        remindDto.setPayAmount(payRecord.getAmount() * 100);
        String weworkUserNum = null;
        if(orderResp != null){
            remindDto.setCustomerName(orderResp.getCustomerName());
            remindDto.setMobile(orderResp.getCustomerMobile());
            weworkUserNum = scrmUserService.getWeworkUserNumByUserId(orderResp.getCreateBy());
            remindDto.setWeworkUserNum(weworkUserNum);
        }
        // A blank user number, including the case where the order-center lookup returned no order,
        // means no reminder is sent; only a warning is logged.
        if(StringUtils.isNotBlank(weworkUserNum)) {
            remindDto.setPayTime(new Date());
            orderRemindService.paySuccessRemind(remindDto);
        } else {
            log.warn("create pay record userId no weworkUserNum: {}", payRecord.getCreateBy());
        }
    }

    /**
     * fixedDelay starts each run 60000 ms after the previous run ends. The whole batch shares one
     * transaction, so the status update is rolled back if the order-center update fails.
     */
    @Override
    @Transactional
    @Scheduled(fixedDelay = 60000L)
    public void handleOrderPayTimeout() {
        Date now = new Date();
        // The cutoff is now minus 1,860,000 ms (31 minutes); the UNPAID records that
        // getBeforeTimeBatch returns relative to it are treated as timed out.
        long startTime = now.getTime() - 1860000L;
        Date start = new Date(startTime);
        List<PayRecord> payRecords = payRecordMapper.getBeforeTimeBatch(start, PayStatusEnum.UNPAID.getValue());
        if(CollectionUtils.isEmpty(payRecords)){
            log.info("timeout pay order list is empty");
            return;
        }

        List<String> orderNoList = payRecords.stream().map(PayRecord::getOrderNum).collect(Collectors.toList());
        List<Long> payRecordIds = payRecords.stream().map(PayRecord::getId).collect(Collectors.toList());
        log.info("update timeout status orderNosList: {}, payRecordIds: {}", orderNoList, payRecordIds);
        //更新支付流水的状态为timeout
        payRecordMapper.updateStatus(payRecordIds, PayStatusEnum.TIMEOUT.getValue());
        // Order numbers and trade numbers are sent as parallel lists in the same record order, so
        // the order center can match each order to its attempt.
        List<String> payNos = payRecords.stream().map(PayRecord::getPayTradeNum).collect(Collectors.toList());
        try {
            ccCustomerOrderService.setOrderPayTimeoutStatus(orderNoList, payNos);
        } catch (Exception e){
            log.error("update customer order pay record error: ", e);
            // Rethrown as an unchecked exception so the transaction rolls back the TIMEOUT
            // statuses set above and the next run picks the same records up again.
            throw new RuntimeException(e);
        }

        // Reminders go out only after both status updates succeed; each call catches its own
        // errors, so one failure does not stop the rest.
        for(PayRecord payRecord : payRecords){
            sendTimeoutRemind(payRecord);
        }
    }

    /**
     * Sends a payment-timeout reminder unless the order is a shop order. Customer details and the
     * WeWork user number are added only when the order center returns the order. Every exception
     * is caught and logged, so a reminder failure never reaches the scheduled job's transaction.
     */
    private void sendTimeoutRemind(PayRecord payRecord) {
        try {
            ShopOrder shopOrder = shopOrderMapper.queryByOrderId(payRecord.getOrderNum());
            if (shopOrder != null) {
                log.info("order is shopOrder, not handle, orderNo: {}", payRecord.getOrderNum());
                return;
            }
            PayTimeOutRemindDto remindDto = new PayTimeOutRemindDto();
            remindDto.setBizId(payRecord.getBizId());
            remindDto.setCorpId(payRecord.getCorpId());
            remindDto.setOrderNo(payRecord.getOrderNum());
            // The reminder amount is the record amount multiplied by 100, the same conversion as
            // the success reminder.
            remindDto.setPayAmount(payRecord.getAmount() * 100);
            QueryOrderListReq orderListReq = new QueryOrderListReq();
            orderListReq.setBizId(payRecord.getBizId());
            orderListReq.setOrderNo(payRecord.getOrderNum());
            PageOrderListResp pageOrderListResp = ccCustomerOrderService.orderList(orderListReq);
            OrderListResp orderResp = null;
            if (CollectionUtils.isNotEmpty(pageOrderListResp.getList())) {
                orderResp = pageOrderListResp.getList().get(0);
            }
            if (orderResp != null) {
                remindDto.setCustomerName(orderResp.getCustomerName());
                remindDto.setMobile(orderResp.getCustomerMobile());
                remindDto.setOrderTime(orderResp.getOrderTime());
                String weworkUserNum = scrmUserService.getWeworkUserNumByUserId(orderResp.getCreateBy());
                remindDto.setWeworkUserNum(weworkUserNum);
            }
            // Called even when the order-center lookup returned no order; the reminder then
            // carries only biz, corp, order number and amount.
            orderRemindService.payRemind(remindDto);
        } catch (Exception e){
            log.error("send pay time out remind error: ", e);
        }
    }

    /**
     * Records a payment attempt placed outside pay(): it inserts a PayOrder and PayRecord from the
     * given payInfo without calling the payment center. It does nothing when payInfo is blank or a
     * PayOrder already exists for the order number, so a repeated call adds no rows.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void savePayOrder(PayOrderReq req) {
        log.info("save pay order req: {}", req);
        req.validate();
        if(StringUtils.isBlank(req.getPayInfo())){
            log.info("pay info is empty");
            return;
        }
        PayOrder payOrder = payOrderMapper.queryByOrderNo(req.getOrderNo());
        if(payOrder != null){
            log.info("pay order is exists orderNo: {}", req.getOrderNo());
            return;
        }

        OrderPayReq orderPayReq = new OrderPayReq();
        orderPayReq.setOrderNo(req.getOrderNo());
        orderPayReq.setPayChannelType(req.getPayChannelType());
        // The incoming amounts go through MoneyConverterUtil.scrmToPayCenter so that they are
        // stored in the same units pay() stores.
        orderPayReq.setTotalAmount(MoneyConverterUtil.scrmToPayCenter(req.getTotalAmount()));
        orderPayReq.setPayAmount(MoneyConverterUtil.scrmToPayCenter(req.getPayAmount()));

        payOrder = insertPayOrder(orderPayReq, req.getBizId(), req.getCorpId(), req.getOpUserId());
        // This request is never sent or signed; it only carries the request id and channel type
        // that insertPayRecord copies onto the record.
        OrderRequest orderRequest = new OrderRequest();
        orderRequest.setRequestId(req.getRequestId());
        orderRequest.setChannelType(req.getPayChannelType());

        BaseResponse<OrderData> orderResponse = new BaseResponse<>();
        OrderData orderData = new OrderData();
        // If payInfo fails to parse, the empty OrderData built above is kept, and the record is
        // inserted with a null trade number and trade sequence.
        try {
            orderData = JacksonUtil.str2Obj(req.getPayInfo(), OrderData.class);
        } catch (Exception e){
            log.error("pay info json parse error: ", e);
        }

        // Wraps the parsed data in a response object so insertPayRecord can be reused unchanged;
        // the record's payInfo is the re-serialised OrderData, not the raw string.
        orderResponse.setData(orderData);

        // The record is stored as UNPAID like any pay() attempt, so the timeout job and the
        // paid-callback handling treat it the same way.
        PayRecord payRecord = insertPayRecord(orderPayReq, req.getBizId(), req.getCorpId(), req.getOpUserId(),  orderRequest, orderResponse);
        // 更新当前订单
        updateCustomerOrderDelayManager.dealPayOrder(payOrder, payRecord);
    }
}
