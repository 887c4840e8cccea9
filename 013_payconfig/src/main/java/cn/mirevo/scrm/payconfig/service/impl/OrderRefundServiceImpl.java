/*
 * Handles refunds of paid orders, either back along the original payment path or as an
 * Alipay-to-Alipay transfer, and applies the pay-center notices that complete or fail them. refund
 * first stores a local PayRefundRecord in WAIT_REFUND and marks the PayOrder as waiting, then
 * calls the pay services; the refund number is the key that links later notices back to that
 * record. handleRefundMsg and handTransMsg parse the notice body, take a distributed lock on an
 * order-center key, re-read the record and, unless it is already REFUNDED, run updateRefundRecord.
 * That method recomputes the order's refunded total, updates the PayOrder and pushes the result to
 * the customer center, after which a reminder is sent to the refund's creator.
 * updateTransferStatus marks both records FAIL when a wrong-account transfer event arrives.
 */
package cn.mirevo.scrm.payconfig.service.impl;

import cn.hutool.core.util.IdUtil;
import cn.mirevo.customer.center.dto.ApprovalMsgDto;
import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.req.order.RefundOrderReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcCustomerRefundOrderService;
import cn.mirevo.pay.business.component.PayCertBackgroundService;
import cn.mirevo.pay.business.dto.request.OrderQuerySimpleRequest;
import cn.mirevo.pay.business.dto.request.RefundRequest;
import cn.mirevo.pay.business.dto.request.TransRequest;
import cn.mirevo.pay.business.dto.request.trans.AliPayAccount;
import cn.mirevo.pay.business.dto.request.trans.TransTargetInfoReq;
import cn.mirevo.pay.business.dto.response.BaseResponse;
import cn.mirevo.pay.business.dto.response.OrderQueryData;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.pay.business.dto.vo.RefundDetailDto;
import cn.mirevo.pay.business.dto.vo.TransDetailDto;
import cn.mirevo.pay.business.enums.PayEventType;
import cn.mirevo.pay.business.enums.PayTransChannelType;
import cn.mirevo.pay.business.enums.SourceType;
import cn.mirevo.pay.business.event.PayEvent;
import cn.mirevo.pay.business.service.PayOrderService;
import cn.mirevo.pay.business.service.PayRefundService;
import cn.mirevo.pay.business.service.PayTransService;
import cn.mirevo.scrm.payconfig.dto.req.OrderRefundReq;
import cn.mirevo.scrm.payconfig.service.OrderPayService;
import cn.mirevo.scrm.payconfig.service.OrderRefundService;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.component.DistributedLock;
import com.kuaike.scrm.common.service.ScrmBizService;
import com.kuaike.scrm.common.service.ScrmUserService;
import com.kuaike.scrm.common.service.dto.resp.BizSimpleDto;
import com.kuaike.scrm.common.utils.MoneyConverterUtil;
import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.entity.PayRecord;
import com.kuaike.scrm.dal.payorder.entity.PayRefundRecord;
import com.kuaike.scrm.dal.payorder.mapper.PayOrderMapper;
import com.kuaike.scrm.dal.payorder.mapper.PayRecordMapper;
import com.kuaike.scrm.dal.payorder.mapper.PayRefundRecordMapper;
import com.kuaike.scrm.remind.dto.req.ApprovalRemindDto;
import com.kuaike.scrm.remind.dto.req.RefundSuccessRemindDto;
import com.kuaike.scrm.remind.service.OrderRemindService;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OrderRefundServiceImpl implements OrderRefundService {

    private static final Logger log = LoggerFactory.getLogger(OrderRefundServiceImpl.class);

    @Autowired
    private PayRefundService payRefundService;
    @Autowired
    private PayTransService payTransService;
    @Autowired
    private PayRefundRecordMapper payRefundRecordMapper;
    @Autowired
    private PayCertBackgroundService payCertBackgroundService;
    @Autowired
    private PayConfigServiceImpl payConfigService;
    @Autowired
    private ScrmBizService scrmBizService;
    @Autowired
    private CcCustomerRefundOrderService ccCustomerRefundOrderService;
    @Autowired
    private OrderRemindService orderRemindService;
    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private CcCustomerOrderService ccCustomerOrderService;
    @Autowired
    private PayOrderMapper payOrderMapper;
    /**
     * Shared by both notice handlers, which lock on an "order-center:" key plus an order number so
     * that notices for one order are applied one at a time.
     */
    @Autowired
    private DistributedLock lock;
    @Autowired
    private PayOrderService payOrderService;
    @Autowired
    private PayRecordMapper payRecordMapper;
    @Autowired
    private OrderPayService orderPayService;

    @Override
    public void refundApprovalRemind(ApprovalMsgDto msgDto) {
        // Builds the approval reminder from the message, the business's corp id, the approver's
        // wework user number and the operator's name, then adds customer and SKU data when the
        // order lookup finds the order.
        ApprovalRemindDto remindDto = new ApprovalRemindDto();
        remindDto.setBizId(msgDto.getBizId());
        String corpId = scrmBizService.getById(msgDto.getBizId()).getCorpId();
        remindDto.setCorpId(corpId);
        remindDto.setRefundOrderNum(msgDto.getRefundNum());
        String weworkUserNum = scrmUserService.getWeworkUserNumByUserId(msgDto.getApprovalUserId());
        remindDto.setWeworkUserNum(weworkUserNum);
        // The lookup gets a one-element list; userName stays unset when the map is empty, and
        // becomes "" when the map lacks this id.
        Map<Long, String> nameByIds = scrmUserService.getNameByIds(Lists.newArrayList(msgDto.getOpUserId()));
        if (MapUtils.isNotEmpty(nameByIds)) {
            remindDto.setUserName(nameByIds.getOrDefault(msgDto.getOpUserId(), ""));
        }
        // 查询订单信息
        QueryOrderListReq orderListReq = new QueryOrderListReq();
        orderListReq.setBizId(msgDto.getBizId());
        orderListReq.setOrderNo(msgDto.getOrderNo());
        PageOrderListResp pageOrderListResp = ccCustomerOrderService.orderList(orderListReq);
        OrderListResp orderResp = null;
        // 查询到订单数据
        if (CollectionUtils.isNotEmpty(pageOrderListResp.getList())) {
            // Only the first row of the order list is used; when the list is empty, customer name
            // and SKU names stay unset.
            orderResp = pageOrderListResp.getList().get(0);
        }

        if (orderResp != null) {
            remindDto.setCustomerName(orderResp.getCustomerName());
            if (CollectionUtils.isNotEmpty(orderResp.getSkuNames())) {
                // SKU names are comma-joined, e.g. ["A","B"] becomes "A,B".
                String skuNames = Joiner.on(",").join(orderResp.getSkuNames());
                remindDto.setSkuNames(skuNames);
            }
        }
        // The refund amount is passed through as it arrives in the message, without unit
        // conversion.
        remindDto.setRefundAmount(msgDto.getRefundAmount());

        orderRemindService.approvalRemind(remindDto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResponse refund(OrderRefundReq req) {
        // Transactional with rollback on any Exception, so if a later step throws, the local
        // record insert and the PayOrder status change made in saveRefundRecord are rolled back
        // together.
        log.info("order refund  req={}", req);
        // Validation runs before any lookup or write, so an invalid request changes nothing.
        req.validate();
        BaseResponse response = null;
        // A refund type that is neither WAY_BACK nor TRANSFER falls through both branches and
        // returns null.
        if (req.getRefundType() == RefundTypeEnum.WAY_BACK.getValue()) {
            RefundRequest request = buildRefundRequest(req);
            // The local record is written before the pay-center call so that the later notice can
            // find it by refund number; a refund number that already has a record returns null
            // without calling the pay service, which keeps repeat submissions from refunding
            // twice.
            boolean isSave = saveRefundRecord(req, request.getRequestId());
            if (!isSave) {
                log.info("refund record is exist refundNum: {}", req.getRefundNo());
                return response;
            }
            log.info("refund request: {}", JacksonUtil.obj2Str(request));
            response = payRefundService.refund(request);
        } else if (req.getRefundType() == RefundTypeEnum.TRANSFER.getValue()) {
            // 修改转账信息
            if (req.getUpdateTransferAccount()) {
                // Changing the transfer account only sends new account details for the existing
                // transfer number; no new local record is written.
                TransTargetInfoReq targetInfoReq = buildTransTargetRequest(req);
                log.info("update trans target info params: {}", targetInfoReq);
                response = payRefundService.updateTransTargetInfo(targetInfoReq);
                if (response != null && response.isSuccess()) {
                    RefundOrderReq refundOrderReq = new RefundOrderReq();
                    refundOrderReq.setBizId(req.getBizId());
                    refundOrderReq.setRefundNo(req.getRefundNo());
                    // On success the customer-center refund order's fail reason is cleared by
                    // setting it to "".
                    refundOrderReq.setRefundFailReason("");
                    ccCustomerRefundOrderService.setRefundRecord(refundOrderReq);
                }
            } else {
                // A new transfer uses the refund number as its transfer number, which is how
                // handTransMsg later finds the record from the notice's bizTransNum.
                TransRequest transRequest = buildTransferRequest(req);
                boolean isSave = saveRefundRecord(req, transRequest.getRequestId());
                if (!isSave) {
                    log.info("refund record is exist refundNum: {}", req.getRefundNo());
                    return response;
                }
                log.info("refund trans request: {}", JacksonUtil.obj2Str(transRequest));
                response = payTransService.trans(transRequest);
            }
        }
        log.info("order refund response: {}", response);
        return response;
    }

    private String getPayAppId(OrderRefundReq req) {
        String appId = null;
        if (req.getRefundType() == RefundTypeEnum.WAY_BACK.getValue()) {
            // 查询对应的原收款订单
            String bizOrderNo = req.getOrderNo();
            PayRecord payRecord = payRecordMapper.queryLatestPayRecordByOrderNo(bizOrderNo);
            OrderQuerySimpleRequest orderRequest = new OrderQuerySimpleRequest();
            orderRequest.setOrderNum(payRecord.getPayTradeNum());
            BaseResponse<OrderQueryData> orderQueryResp =
                    payOrderService.queryOrderSimple(orderRequest);
            if (Objects.isNull(orderQueryResp)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询订单异常，请联系开发人员");
            }
            log.info("orderQueryResp={}", JSON.toJSONString(orderQueryResp));
            if (!orderQueryResp.isSuccess()) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, orderQueryResp.getMsg());
            }
            appId = orderQueryResp.getData().getAppId();
        } else if (req.getRefundType() == RefundTypeEnum.TRANSFER.getValue()) {
            String corpId = scrmBizService.getById(req.getBizId()).getCorpId();
            BaseResponse<String> appIdResp = payTransService.queryAvailableAppId(corpId);
            if (Objects.isNull(appIdResp)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询不到转账的appId");
            }
            if (!appIdResp.isSuccess()) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, appIdResp.getMsg());
            }
            log.info("orderQueryResp={}", JSON.toJSONString(appIdResp));
            appId = appIdResp.getData();
        }
        return appId;
    }

    private RefundRequest buildRefundRequest(OrderRefundReq req) {
        // Builds the signed back-along-path refund request; each call gets a fresh requestId from
        // a UUID without dashes, and saveRefundRecord stores that id.
        RefundRequest request = new RefundRequest();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(req.getBizId());
        request.setCorpId(bizSimpleDto.getCorpId());
        request.setRequestId(IdUtil.simpleUUID());
        request.setBizOrderNum(req.getOrderNo());
        request.setBizRefundNum(req.getRefundNo());
        // The amount is converted from this system's unit to the pay center's unit before being
        // sent as a string.
        request.setAmount(String.valueOf(MoneyConverterUtil.scrmToPayCenter(req.getRefundAmount())));
        request.setRefundReason(req.getRefundReason());
        request.setSourceType(SourceType.SCRM_ORDER_CENTER.getType());
        // The sign is taken once every other field is set, and validate runs last on the signed
        // request.
        String sign = payCertBackgroundService.getSign(request);
        request.setSign(sign);
        request.validate();
        return request;
    }

    private TransTargetInfoReq buildTransTargetRequest(OrderRefundReq req) {
        // Builds the request that only replaces the payee account of an existing transfer: it
        // carries the refund number as the transfer number and the Alipay account, but no amount.
        TransTargetInfoReq request = new TransTargetInfoReq();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(req.getBizId());
        request.setCorpId(bizSimpleDto.getCorpId());
        request.setRequestId(IdUtil.simpleUUID());
        request.setBizTransNum(req.getRefundNo());
        request.setPayTransType(PayTransChannelType.PAY_TRANS_TYPE_ALILY_TO_ALILY.getValue());
        AliPayAccount aliPayAccount = new AliPayAccount();
        aliPayAccount.setIdentityType(1);
        aliPayAccount.setName(req.getAccountName());
        aliPayAccount.setRecAccNo(req.getAccount());
        request.setAccountInfo(aliPayAccount);
        String sign = payCertBackgroundService.getSign(request);
        request.setSign(sign);
        request.validate();
        return request;
    }

    private TransRequest buildTransferRequest(OrderRefundReq req) {
        // Builds a signed Alipay-to-Alipay transfer request; it has the same account block as
        // buildTransTargetRequest plus order number, amount, reason and source type.
        TransRequest request = new TransRequest();
        BizSimpleDto bizSimpleDto = scrmBizService.getById(req.getBizId());
        request.setCorpId(bizSimpleDto.getCorpId());
        request.setRequestId(IdUtil.simpleUUID());
        request.setBizOrderNum(req.getOrderNo());
        request.setBizTransNum(req.getRefundNo());
        request.setAmount(String.valueOf(MoneyConverterUtil.scrmToPayCenter(req.getRefundAmount())));
        request.setRefundReason(req.getRefundReason());
        request.setPayTransType(PayTransChannelType.PAY_TRANS_TYPE_ALILY_TO_ALILY.getValue());
        request.setSourceType(SourceType.SCRM_ORDER_CENTER.getType());
        AliPayAccount aliPayAccount = new AliPayAccount();
        aliPayAccount.setIdentityType(1);
        aliPayAccount.setName(req.getAccountName());
        aliPayAccount.setRecAccNo(req.getAccount());
        request.setAccountInfo(aliPayAccount);
        String sign = payCertBackgroundService.getSign(request);
        request.setSign(sign);
        request.validate();
        return request;
    }

    /**
     * 保存退款记录本地记录
     * @param req
     * @param requestId
     */
    private boolean saveRefundRecord(OrderRefundReq req, String requestId) {
        // Returns false without writing anything when a record already exists for the refund
        // number; otherwise inserts a WAIT_REFUND record and returns true.
        Date curTime = new Date();
        PayRefundRecord payRefundRecord = payRefundRecordMapper.queryRefundRecords(req.getRefundNo());
        if (payRefundRecord != null) {
            return false;
        }
        PayRefundRecord refundRecord = new PayRefundRecord();
        refundRecord.setBizId(req.getBizId());
        String corpId = scrmBizService.getById(req.getBizId()).getCorpId();
        refundRecord.setCorpId(corpId);
        refundRecord.setOrderNum(req.getOrderNo());
        refundRecord.setRequestId(requestId);
        refundRecord.setRefundNum(req.getRefundNo());
        refundRecord.setBankName(req.getBankName());
        refundRecord.setAccountName(req.getAccountName());
        refundRecord.setTransferAccount(req.getAccount());
        // The int refund type is widened to long for the record column.
        refundRecord.setRefundType((long) req.getRefundType());
        refundRecord.setRefundAmount(req.getRefundAmount() / 100);
        refundRecord.setRefundStatus(RefundStatusEnum.WAIT_REFUND.getValue());
        refundRecord.setCreateBy(req.getOpUserId());
        refundRecord.setUpdateBy(req.getOpUserId());
        refundRecord.setCreateTime(curTime);
        refundRecord.setUpdateTime(curTime);
        payRefundRecordMapper.insertSelective(refundRecord);
        // 预先更新退款状态
        PayOrder payOrder = payOrderMapper.queryByOrderNo(req.getOrderNo());
        payOrder.setRefundStatus(RefundStatusEnum.WAIT_REFUND.getValue());
        payOrder.setUpdateTime(new Date());
        payOrderMapper.updateByPrimaryKey(payOrder);
        return true;
    }

    /**
     * 处理退款通知
     *
     * @param payMessageDto 支付消息
     */
    @Override
    public void handleRefundMsg(PayMessageDto payMessageDto) {
        // The notice carries the refund number that refund stored as the record's refundNum.
        String refundNo = payMessageDto.getBizRefundNum();
        // A first read without the lock drops notices with a blank or unknown refund number early.
        PayRefundRecord refundRecord = getRefundRecord(refundNo);
        if (refundRecord == null) {
            log.warn("refund records is empty msgDto: {}", payMessageDto);
            return;
        }

        // 解析body出来
        String refundSerialNos = "";
        String payRefundNum = null;
        try {
            // The body is a JSON list of refund details: the first item's refundNum becomes the
            // pay-center refund number, and the non-blank outRefundNums are comma-joined, e.g.
            // ["R1","","R2"] becomes "R1,R2".
            List<RefundDetailDto> detailDtos =
                    JacksonUtil.str2List(payMessageDto.getBody(), RefundDetailDto.class);
            if (CollectionUtils.isNotEmpty(detailDtos)) {
                payRefundNum = detailDtos.get(0).getRefundNum();
                refundSerialNos =
                        Joiner.on(",")
                                .join(
                                        detailDtos.stream()
                                                .filter(it -> StringUtils.isNotBlank(it.getOutRefundNum()))
                                                .map(it -> it.getOutRefundNum())
                                                .collect(Collectors.toList()));
            }
        } catch (IOException e) {
            // A body that fails to parse ends handling, so the record stays in its current status.
            log.error("parse payMsg body error: ", e);
            return;
        }
        PayOrder payOrder = payOrderMapper.queryByOrderNo(refundRecord.getOrderNum());
        // The key is built from the record's order number.
        String key = "order-center:" + refundRecord.getOrderNum();
        try {
            lock.lock(key, 10, 15, TimeUnit.SECONDS);
            // 如果重新获取refund状态为已退款，则不处理
            refundRecord = getRefundRecord(refundNo);
            if (Objects.isNull(refundRecord)) {
                log.info("refundRecord is not found, refundNo={}", refundNo);
                return;
            }
            if (Objects.equals(refundRecord.getRefundStatus(), RefundStatusEnum.REFUNDED.getValue())) {
                log.info("refund msg handed");
                return;
            }
            // A refund notice passes null as the fail reason.
            updateRefundRecord(payRefundNum, refundRecord, payOrder, refundNo, refundSerialNos, null);
            sendRemindMsg(refundRecord);
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller sees a normal return; the lock is
            // still released in finally.
            log.error("handleOrderPaid with error", e);
            return;
        } finally {
            lock.unlock(key);
        }
    }

    private void updatePayRecord(PayOrder payOrder, Long orderRefundAmount) {
        // The new total decides the status: partial gives PART_REFUND, full gives REFUNDED, and a
        // null status leaves the PayOrder's refund status as it was, e.g. WAIT_REFUND.
        PayOrderStatusEnum orderStatus = getOrderStatus(orderRefundAmount, payOrder);
        if (orderStatus != null) {
            // 更新状态退款状态信息
            if (orderStatus.getValue() == PayOrderStatusEnum.PARTIAL_REFUND.getValue()) {
                payOrder.setRefundStatus(RefundStatusEnum.PART_REFUND.getValue());
            } else if (orderStatus.getValue() == PayOrderStatusEnum.REFUNDED.getValue()) {
                payOrder.setRefundStatus(RefundStatusEnum.REFUNDED.getValue());
            }
        }
        // 更新本地支付记录表
        payOrder.setUpdateTime(new Date());
        // payRefundAmount is overwritten with the sum of the order's refund records, not increased
        // by this refund's amount.
        payOrder.setPayRefundAmount(orderRefundAmount);
        payOrderMapper.updateByPrimaryKey(payOrder);

        // 发送支付变更消息
        orderPayService.sendPayOrderChangeMsg(payOrder);
    }

    private void updateCustomerOrderPayStatus(PayOrder payOrder) {
        // Pay status is copied from the PayOrder; only a full refund replaces it with REFUND,
        // while a partial refund changes only the order status.
        SetOrderPayStatusReq req = new SetOrderPayStatusReq();
        req.setBizId(payOrder.getBizId());
        req.setOrderNo(payOrder.getOrderNum());
        // The paid amount is converted from the pay center's unit back to this system's unit.
        req.setPaidAmount(MoneyConverterUtil.payCenterToScrm(payOrder.getPayAmount()));
        req.setPayStatus(payOrder.getPayStatus());

        if (payOrder.getRefundStatus() == RefundStatusEnum.REFUNDED.getValue()) {
            req.setPayStatus(PayStatusEnum.REFUND.getValue());
            req.setOrderStatus(PayOrderStatusEnum.REFUNDED.getValue());
        } else if (payOrder.getRefundStatus() == RefundStatusEnum.PART_REFUND.getValue()) {
            req.setOrderStatus(PayOrderStatusEnum.PARTIAL_REFUND.getValue());
        }

        // 订单支付状态变更
        try {
            log.info("setOrderPayStatus with req={}", JSON.toJSONString(req));
            ccCustomerOrderService.setOrderPayStatus(req);
        } catch (Exception e) {
            // Customer-center failures are logged and not rethrown, so local updates already made
            // are kept.
            log.error("setOrderPayStatus with error, req={}", JSON.toJSONString(req), e);
        }
    }

    private void updateCustomerOrderRefundStatus(PayOrder payOrder, String refundNo) {
        // Sends the order-level refund state: the order's total refunded amount and refund status,
        // stamped with the current time.
        String orderNo = payOrder.getOrderNum();
        SetOrderRefundInfoReq refundInfoReq = new SetOrderRefundInfoReq();
        refundInfoReq.setOrderNo(orderNo);
        refundInfoReq.setRefundNo(refundNo);
        refundInfoReq.setBizId(payOrder.getBizId());
        refundInfoReq.setRefundAmount(MoneyConverterUtil.payCenterToScrm(payOrder.getPayRefundAmount()));
        refundInfoReq.setRefundStatus(payOrder.getRefundStatus());
        refundInfoReq.setRefundTime(new Date());

        try {
            log.info("setOrderRefundInfo with req={}", JSON.toJSONString(refundInfoReq));
            ccCustomerOrderService.setOrderRefundInfo(refundInfoReq);
        } catch (Exception e) {
            log.error("setOrderRefundInfo with error, refundInfoReq={}", JSON.toJSONString(refundInfoReq), e);
        }
    }

    private void updateCustomerRefundOrder(
            PayOrder payOrder,
            PayRefundRecord refundRecord,
            String refundSerialNos,
            String refundFailReason) {
        //更新客户中心退款单相关信息
        SetOrderRefundInfoReq setOrderRefundInfoReq = new SetOrderRefundInfoReq();
        // Sends the per-refund data: this record's own amount, type and status, its update time as
        // the refund time, and the joined serial numbers; failures are logged and swallowed.
        try {
            setOrderRefundInfoReq.setRefundNo(refundRecord.getRefundNum());
            setOrderRefundInfoReq.setRefundTime(refundRecord.getUpdateTime());
            setOrderRefundInfoReq.setRefundType(refundRecord.getRefundType().intValue());
            setOrderRefundInfoReq.setRefundStatus(refundRecord.getRefundStatus());
            setOrderRefundInfoReq.setRefundFailReason(refundFailReason);
            setOrderRefundInfoReq.setOrderNo(payOrder.getOrderNum());
            setOrderRefundInfoReq.setBizId(payOrder.getBizId());
            setOrderRefundInfoReq.setRefundSerialNo(refundSerialNos);
            setOrderRefundInfoReq.setRefundAmount(
                    MoneyConverterUtil.payCenterToScrm(refundRecord.getRefundAmount()));
            log.info("refundOrder with req={}", JSON.toJSONString(setOrderRefundInfoReq));
            // 关联到客户中心
            ccCustomerOrderService.refundOrder(setOrderRefundInfoReq);
        } catch (Exception e) {
            log.error(
                    "add customer refund order with error, req={}",
                    JSON.toJSONString(setOrderRefundInfoReq),
                    e);
        }
    }

    /** 处理转账通知 */
    @Override
    @Transactional
    public void handTransMsg(PayMessageDto payMessageDto) {
        // Transfers were created with the refund number as bizTransNum, so that value locates the
        // local record.
        String refundNo = payMessageDto.getBizTransNum();

        PayRefundRecord refundRecord = getRefundRecord(refundNo);
        if (refundRecord == null) {
            log.warn("pay msg bizTransNum is empty, payMsgDto: {}", payMessageDto);
            return;
        }
        // 解析body转账退款商户信息
        String refundSerialNos = "";
        String payRefundNum = null;
        try {
            // The body is a single transfer-detail object, unlike the list used for refund
            // notices.
            TransDetailDto detailDto =
                    JacksonUtil.str2Obj(payMessageDto.getBody(), TransDetailDto.class);
            payRefundNum = detailDto.getTransNum();
            refundSerialNos = detailDto.getOutTransNum();
        } catch (IOException e) {
            // Unlike handleRefundMsg, a parse failure does not stop handling: the record is still
            // marked REFUNDED, with payRefundNum left null and the serial numbers as "".
            log.error("parse payMsg body error: ", e);
        }
        PayOrder payOrder = payOrderMapper.queryByOrderNo(refundRecord.getOrderNum());
        // The key is built from the notice's bizOrderNum with the same prefix that handleRefundMsg
        // uses.
        String key = "order-center:" + payMessageDto.getBizOrderNum();
        try {
            lock.lock(key, 10, 15, TimeUnit.SECONDS);
            // 加锁后重新获取退款记录
            refundRecord = getRefundRecord(refundNo);
            if (Objects.isNull(refundRecord)) {
                log.warn("refundRecord not exist,refundNo:{}", refundNo);
                return;
            }
            if (Objects.equals(refundRecord.getRefundStatus(), RefundStatusEnum.REFUNDED.getValue())) {
                log.info("trans msg handed");
                return;
            }
            // A transfer notice passes "" as the fail reason, which clears any earlier reason in
            // the customer center.
            updateRefundRecord(payRefundNum, refundRecord, payOrder, refundNo, refundSerialNos, "");
            sendRemindMsg(refundRecord);
        } catch (Exception e) {
            log.error("handleOrderPaid with error", e);
            return;
        } finally {
            lock.unlock(key);
        }
    }

    private void updateRefundRecord(
            String payRefundNum,
            PayRefundRecord refundRecord,
            PayOrder payOrder,
            String refundNo,
            String refundSerialNos,
            String refundFailReason) {

        // 更新本退款记录
        if (StringUtils.isNotBlank(payRefundNum)) {
            // A blank pay-center refund number leaves any stored value unchanged.
            refundRecord.setPayRefundNum(payRefundNum);
        }
        // The record is marked REFUNDED and saved before the order total is summed, and that sum
        // is then written to the PayOrder.
        refundRecord.setRefundStatus(RefundStatusEnum.REFUNDED.getValue());
        refundRecord.setUpdateTime(new Date());
        payRefundRecordMapper.updateByPrimaryKey(refundRecord);

        Long orderRefundAmount = getOrderRefundAmount(refundRecord.getOrderNum());

        // 更新本地支付记录表
        updatePayRecord(payOrder, orderRefundAmount);

        // 订单支付状态变更
        updateCustomerOrderPayStatus(payOrder);

        // 根据orderNo，更新客户中心订单退款状态和时间
        updateCustomerOrderRefundStatus(payOrder, refundNo);

        //更新客户中心退款单相关信息
        updateCustomerRefundOrder(payOrder, refundRecord, refundSerialNos, refundFailReason);
    }

    private Long getOrderRefundAmount(String orderNo) {
        // 获取订单退款总金额
        Long orderRefundAmount = payRefundRecordMapper.sumOrderRefundAmount(orderNo);
        if (orderRefundAmount == null) {
            orderRefundAmount = 0L;
        }
        return orderRefundAmount;
    }

    private PayOrderStatusEnum getOrderStatus(Long refundAmount, PayOrder payOrder) {
        // A null offline refund amount counts as 0.
        PayOrderStatusEnum orderStatus = null;
        Long offlineRefundAmount =
                Objects.isNull(payOrder.getOfflineRefundAmount())
                        ? 0L
                        : payOrder.getOfflineRefundAmount();
        // Example with payAmount 1000: online 300 plus offline 200 gives 500, which is
        // PARTIAL_REFUND; 800 plus 200 gives 1000, which is REFUNDED; a total of 0, or one above
        // 1000, matches neither branch and returns null.
        if (refundAmount + offlineRefundAmount > 0 &&
                (refundAmount + offlineRefundAmount < payOrder.getPayAmount())) {
            // 已退款金额大于0，且小于支付金额，则状态为部分退款
            orderStatus = PayOrderStatusEnum.PARTIAL_REFUND;
        } else if (Objects.equals((refundAmount + offlineRefundAmount), payOrder.getPayAmount())) {
            orderStatus = PayOrderStatusEnum.REFUNDED;
        }
        return orderStatus;
    }

    private PayRefundRecord getRefundRecord(String refundNo) {
        // A blank refund number returns null without a query, so callers stop early.
        if (StringUtils.isBlank(refundNo)) {
            log.warn("pay msg bizTransNum is empty");
            return null;
        }
        return payRefundRecordMapper.queryRefundRecords(refundNo);
    }

    private void sendRemindMsg(PayRefundRecord refundRecord) {
        // 查询订单信息
        QueryOrderListReq orderListReq = new QueryOrderListReq();
        orderListReq.setBizId(refundRecord.getBizId());
        orderListReq.setOrderNo(refundRecord.getOrderNum());
        // As in refundApprovalRemind, only the first matching order row supplies customer name and
        // mobile.
        PageOrderListResp pageOrderListResp = ccCustomerOrderService.orderList(orderListReq);
        OrderListResp orderResp = null;
        // 查询到订单数据
        if (CollectionUtils.isNotEmpty(pageOrderListResp.getList())) {
            orderResp = pageOrderListResp.getList().get(0);
        }
        // 发送订单退款企业微信消息
        try {
            // The reminder goes to the user who created the refund record; when that user has no
            // wework user number, no reminder is sent.
            Long opUserId = refundRecord.getCreateBy();
            String weworkUserNum = scrmUserService.getWeworkUserNumByUserId(opUserId);
            if (StringUtils.isNotBlank(weworkUserNum)) {
                RefundSuccessRemindDto remindDto = new RefundSuccessRemindDto();
                remindDto.setBizId(refundRecord.getBizId());
                remindDto.setCorpId(refundRecord.getCorpId());
                remindDto.setWeworkUserNum(weworkUserNum);
                remindDto.setOrderNo(refundRecord.getOrderNum());
                remindDto.setRefundOrderNum(refundRecord.getRefundNum());
                // The amount is converted back to this system's unit before it is sent.
                remindDto.setRefundAmount(MoneyConverterUtil.payCenterToScrm(refundRecord.getRefundAmount()));
                if (orderResp != null) {
                    remindDto.setCustomerName(orderResp.getCustomerName());
                    remindDto.setMobile(orderResp.getCustomerMobile());
                }
                remindDto.setRefundTime(new Date());
                orderRemindService.refundSuccessRemind(remindDto);
            } else {
                log.info("opUserId of weworkUserId is empty");
            }
        } catch (Exception e) {
            // Reminder errors are swallowed so that a failed reminder never undoes the refund
            // update in the calling handler.
            log.error("send refund qy msg error: ", e);
        }
    }

    /**
     * 修改转账异常状态
     *
     * @param payEvent
     */
    @Override
    public void updateTransferStatus(PayEvent payEvent) {
        // Looks up the refund by the event's transfer number, which equals the refund number; a
        // missing record or order ends handling.
        PayRefundRecord refundRecord = payRefundRecordMapper.queryRefundRecords(payEvent.getBizTransNum());
        if (Objects.isNull(refundRecord)) {
            log.warn("refundRecord is null, bizTransNum={}", payEvent.getBizTransNum());
            return;
        }

        PayOrder payOrder = payOrderMapper.queryByOrderNo(refundRecord.getOrderNum());
        if (payOrder == null) {
            log.warn("pay records is empty");
            return;
        }

        // Only wrong-account transfer events change state; any other event type returns after the
        // lookups with nothing written.
        if(payEvent.getEventType().equals(PayEventType.TransWrongAccount.getType())){
            payOrder.setRefundStatus(RefundStatusEnum.FAIL.getValue());
            payOrder.setUpdateTime(new Date());
            // Both the PayOrder and the record go to FAIL, and the event's description is stored
            // as the fail reason and sent to the customer center.
            refundRecord.setRefundStatus(RefundStatusEnum.FAIL.getValue());
            refundRecord.setFailReason(PayEventType.TransWrongAccount.getDesc());
            payOrderMapper.updateByPrimaryKey(payOrder);
            payRefundRecordMapper.updateByPrimaryKey(refundRecord);
            updateCustomerOrderRefundStatus(payOrder, payEvent.getBizTransNum());
            // No serial numbers exist for a failed transfer, so null is passed for them.
            updateCustomerRefundOrder(payOrder, refundRecord, null, PayEventType.TransWrongAccount.getDesc());
        }
    }
}
