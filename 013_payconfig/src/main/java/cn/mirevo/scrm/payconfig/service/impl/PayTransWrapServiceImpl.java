/*
 * Bridges the SCRM transfer-audit screens to a pay-side audit service, scoping every call to the
 * logged-in user's corp (and biz where orders are involved). Keyword filters on product, customer
 * or order number are first turned into a list of transfer refund numbers through the order
 * service and local refund records. If nothing matches, the call ends early without reaching the
 * pay service. Item lists are enriched by chaining refund number → refund record → order →
 * customer mobile → customer number, then flattened per item by buildTransItemDto. When the caller
 * sent a page object, it is replaced with the pay side's page object after the query.
 */
package cn.mirevo.scrm.payconfig.service.impl;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemQueryResp;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchListQueryResp;
import cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryResp;
import cn.mirevo.pay.business.service.PayTransAuditService;
import cn.mirevo.scrm.payconfig.dto.req.trans.ManualTransReq;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchItemDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchItemQuery;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransBatchListQuery;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransCalDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransItemDto;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransListCalReq;
import cn.mirevo.scrm.payconfig.dto.req.trans.TransListQueryReq;
import cn.mirevo.scrm.payconfig.service.PayTransWrapService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.scrm.common.service.ScrmUserService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.payorder.entity.PayRefundRecord;
import com.kuaike.scrm.dal.payorder.mapper.PayRefundRecordMapper;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PayTransWrapServiceImpl implements PayTransWrapService {
    private static final Logger log = LoggerFactory.getLogger(PayTransWrapServiceImpl.class);
    @Autowired
    private PayTransAuditService payTransAuditService;
    /**
     * Used here only for order lookups through orderList, both to resolve keyword filters and to
     * fetch customer details for result items.
     */
    @Autowired
    private CcCustomerOrderService customerService;
    /**
     * Links a transfer's business number (stored as the refund number) to its order number and to
     * the user who created the refund.
     */
    @Autowired
    private PayRefundRecordMapper payRefundRecordMapper;
    @Autowired
    private ScrmUserService scrmUserService;
    @Autowired
    private CcCustomerNumService ccCustomerNumService;

    @Override
    public List<TransItemDto> queryList(TransListQueryReq req) {
        log.info("queryList with req={}", req);
        req.validate();
        // Corp and biz come from the login context, not the request, so a caller cannot query
        // another tenant's transfers through the request body.
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        List<TransItemDto> list = Lists.newArrayList();
        cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryReq transListQueryReq
                = buildTransListQueryReq(req, corpId, bizId);
        // A null query means the keyword filters matched no transfer refund, so the pay service is
        // not called and an empty list is returned.
        if (Objects.isNull(transListQueryReq)) {
            return list;
        }
        TransListQueryResp transListQueryResp = payTransAuditService.queryList(transListQueryReq);
        if (Objects.isNull(transListQueryResp) || CollectionUtils.isEmpty(transListQueryResp.getList())) {
            return list;
        }

        // Overwrites the caller's page object with the pay side's one so the caller can read
        // totals from the same request object; this mutates the argument.
        if (Objects.nonNull(req.getPageDto())) {
            req.setPageDto(transListQueryResp.getPageDto());
        }

        // The pay side's business transfer number is the key into local refund records, because
        // those records are looked up by refund number.
        List<String> bizTransNums = transListQueryResp.getList().stream()
                .map(item -> item.getBizTransNum())
                .collect(Collectors.toList());

        List<PayRefundRecord> refundRecords = payRefundRecordMapper.queryRefundRecordByRefundNums(bizTransNums);
        // Collectors.toMap throws IllegalStateException when two records share a refund number,
        // and NullPointerException when an order number is null.
        Map<String, String> bizTransNum2OrderNum = refundRecords.stream().collect(
                Collectors.toMap(refund -> refund.getRefundNum(), refund -> refund.getOrderNum()));

        // Creator ids are not deduplicated before the name lookup.
        List<Long> createUserIds = refundRecords.stream().map(refund -> refund.getCreateBy()).collect(Collectors.toList());
        Map<Long, String> userId2Name = scrmUserService.getNameByIds(createUserIds);

        Map<String, PayRefundRecord> refundNum2PayRefundRecord = refundRecords.stream().collect(Collectors.toMap(
                refund -> refund.getRefundNum(), refund -> refund));

        // One batched order query covers every order on this page, rather than one query per
        // transfer item.
        QueryOrderListReq orderListReq = new QueryOrderListReq();
        orderListReq.setBizId(bizId);
        orderListReq.setOrderNos(Lists.newArrayList(bizTransNum2OrderNum.values()));
        PageOrderListResp orderList = customerService.orderList(orderListReq);
        // Mobiles are deduplicated so each customer number is requested once, even when several
        // orders share a customer.
        List<String> mobiles = orderList.getList().stream().map(order -> order.getCustomerMobile())
                .distinct()
                .collect(Collectors.toList());
        Map<String, String> mobile2CustomerNum = Maps.newHashMap();
        // When no order has a mobile, the lookup is skipped and the empty map makes
        // buildTransItemDto fall back to an empty customer number.
        if (CollectionUtils.isNotEmpty(mobiles)) {
            mobile2CustomerNum = ccCustomerNumService.batchGetCustomerNumByMobile(bizId, mobiles);
        }
        // Keyed by order number; a duplicate order number in the response makes toMap throw
        // IllegalStateException.
        Map<String, OrderListResp> orderNum2OrderItem = orderList.getList().stream().collect(Collectors.toMap(
                order -> order.getOrderNo(), order -> order));
        // 组装返回
        for (cn.mirevo.pay.business.dto.request.audit.trans.TransItemDto dto : transListQueryResp.getList()) {
            // Items are built in the pay side's order, so the page order and its count are
            // preserved even when enrichment finds nothing.
            TransItemDto item = buildTransItemDto(bizTransNum2OrderNum, userId2Name,
                    refundNum2PayRefundRecord, orderNum2OrderItem, dto, mobile2CustomerNum);
            list.add(item);
        }
        return list;
    }

    /**
     * Flattens one pay-side transfer item into the SCRM view by joining it with the prebuilt
     * lookup maps. For example, bizTransNum R1 maps to order O1, O1 maps to an order with mobile
     * M, and M maps to customer number C. That gives orderNum O1, customer phone M and customerNum
     * C. Any broken link leaves the later fields at their default.
     */
    private TransItemDto buildTransItemDto(Map<String, String> bizTransNum2OrderNum,
                                           Map<Long, String> userId2Name,
                                           Map<String, PayRefundRecord> refundNum2PayRefundRecord,
                                           Map<String, OrderListResp> orderNum2OrderItem,
                                           cn.mirevo.pay.business.dto.request.audit.trans.TransItemDto dto,
                                           Map<String, String> mobile2CustomerNum) {
        TransItemDto item = new TransItemDto();
        item.setBatchNum(dto.getBatchNum());
        item.setBizTransNum(dto.getBizTransNum());
        item.setRemark(dto.getRemark());
        item.setStatus(dto.getStatus());
        item.setStatusDesc(dto.getStatusDesc());

        // With no refund record, orderNum becomes "" and that empty string is still written to the
        // item below.
        String orderNum = bizTransNum2OrderNum.getOrDefault(dto.getBizTransNum(), "");
        OrderListResp orderListResp = orderNum2OrderItem.get(orderNum);
        // Customer phone, name and number are only set when the order was found; otherwise they
        // stay null.
        if (Objects.nonNull(orderListResp)) {
            item.setCustomerPhone(orderListResp.getCustomerMobile());
            item.setCustomerName(orderListResp.getCustomerName());
            item.setCustomerNum(mobile2CustomerNum.getOrDefault(orderListResp.getCustomerMobile(), ""));
        }
        item.setAppId(dto.getAppId());
        item.setOrderNum(orderNum);
        // The refund method is always the transfer description, whatever the pay-side item holds.
        item.setRefundMethod(RefundTypeEnum.TRANSFER.getDesc());
        item.setRequestId(dto.getRequestId());
        item.setReceiveAccount(dto.getReceiveAccount());
        item.setReceiveName(dto.getReceiveName());
        item.setReceivePhoneNum(dto.getReceivePhoneNum());

        // Operate time and operator name come from the local refund record's creator, not from the
        // pay side. The name is null when the user service returns no entry for that id.
        PayRefundRecord refundRecord = refundNum2PayRefundRecord.get(dto.getBizTransNum());
        if (Objects.nonNull(refundRecord)) {
            item.setRefundOperateTime(refundRecord.getCreateTime());
            item.setRefundOperatorName(userId2Name.get(refundRecord.getCreateBy()));
        }

        // Amounts leave as strings, so the pay side must always supply a transfer amount.
        item.setTransAmount(dto.getTransAmount().toString());
        item.setSuccessTime(dto.getSuccessTime());

        item.setThirdPartMsg(dto.getThirdPartMsg());
        item.setThirdPartStatus(dto.getThirdPartStatus());
        item.setTransType(dto.getTransType());
        item.setTransTypeDesc(dto.getTransTypeDesc());
        // transSeq carries the pay side's outTransNum, while transNum carries its transNum.
        item.setTransSeq(dto.getOutTransNum());
        item.setTransNum(dto.getTransNum());
        return item;
    }


    /**
     * Builds the pay-side filter. It returns null as a sentinel meaning the keyword filters
     * matched no transfer. Without keyword filters, an empty bizTransNums list is sent along with
     * the plain filters.
     */
    private cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryReq buildTransListQueryReq(TransListQueryReq req, String corpId, Long bizId) {
        cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryReq transListQueryReq = new cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryReq();
        List<String> bizTransNums = Lists.newArrayList();
        // Any one non-blank keyword starts the order lookup. All three keywords go into one order
        // query, so an order must match every keyword that was given.
        if (StringUtils.isNotBlank(req.getProductNameQuery())
                || StringUtils.isNotBlank(req.getCustomerQuery())
                || StringUtils.isNotBlank(req.getOrderNumQuery())) {
            List<String> productBizOrderNums = Lists.newArrayList();
            QueryOrderListReq orderListReq = new QueryOrderListReq();
            orderListReq.setBizId(bizId);
            orderListReq.setSkuName(req.getProductNameQuery());
            orderListReq.setNameOrMobile(req.getCustomerQuery());
            orderListReq.setOrderNo(req.getOrderNumQuery());
            PageOrderListResp orderListResp = customerService.orderList(orderListReq);
            if (Objects.nonNull(orderListResp)) {
                productBizOrderNums = orderListResp.getList().stream()
                        .map(order -> order.getOrderNo())
                        .collect(Collectors.toList());
            }
            // Double negation: stop when no order matched the keywords.
            if (!CollectionUtils.isNotEmpty(productBizOrderNums)) {
                return null;
            }
            // Only refunds of the transfer type are kept, so orders refunded another way add no
            // transfer numbers.
            List<PayRefundRecord> refundRecords = payRefundRecordMapper.queryRefundRecordsByBizOrderNums(
                    productBizOrderNums, RefundTypeEnum.TRANSFER.getValue());
            bizTransNums = refundRecords.stream().map(refund -> refund.getRefundNum()).collect(Collectors.toList());
            // Orders matched but none was refunded by transfer, which is also treated as no match.
            if (CollectionUtils.isEmpty(bizTransNums)) {
                return null;
            }
        }

        // The remaining filters pass through unchanged; the caller's page object is shared with
        // the pay-side request.
        transListQueryReq.setBizTransQuery(req.getBizTransQuery());
        transListQueryReq.setPageDto(req.getPageDto());
        transListQueryReq.setCorpId(corpId);
        transListQueryReq.setStartTime(req.getStartTime());
        transListQueryReq.setEndTime(req.getEndTime());
        transListQueryReq.setStatusList(req.getStatusList());
        transListQueryReq.setSelectedRequestId(req.getSelectedRequestId());
        transListQueryReq.setBizTransNums(bizTransNums);
        return transListQueryReq;
    }

    /**
     * Totals the selected transfers. When keyword filters match nothing it returns null, not a
     * zero total.
     */
    @Override
    public TransCalDto queryCal(TransListCalReq req) {
        log.info("queryCal with req={}", req);
        req.validate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        cn.mirevo.pay.business.dto.request.audit.trans.TransListCalReq transListCalReq
                = new cn.mirevo.pay.business.dto.request.audit.trans.TransListCalReq();
        transListCalReq.setQuery(
                buildTransListQueryReq(req.getQuery(), corpId, bizId));
        // Selection mode is copied before the null check, but when the query is null it is never
        // used.
        transListCalReq.setSelectMode(req.getSelectMode());
        if (Objects.isNull(transListCalReq.getQuery())) {
            return null;
        }
        cn.mirevo.pay.business.dto.request.audit.trans.TransCalDto transCalDto
                = payTransAuditService.queryCal(transListCalReq);
        TransCalDto result = new TransCalDto();
        // The total amount is turned into a string and the count is copied as is.
        result.setTotalAmount(transCalDto.getTotalAmount().toString());
        result.setCount(transCalDto.getCount());
        return result;
    }

    /**
     * Submits the selected transfers. When keyword filters match nothing it returns silently and
     * nothing is sent to the pay service.
     */
    @Override
    public void submitTrans(ManualTransReq req) {
        log.info("submitTrans with req={}", req);
        // Submit uses validate(), while reject and mark below use rejectValidate().
        req.validate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long userId = LoginUtils.getCurrentUserId();
        cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq manualTransReq
                = new cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq();

        manualTransReq.setQuery(buildTransListQueryReq(req.getQuery(), corpId, bizId));
        if (Objects.isNull(manualTransReq.getQuery())) {
            return;
        }
        manualTransReq.setSelectMode(req.getSelectMode());
        manualTransReq.setRemark(req.getRemark());
        manualTransReq.setSmsVerify(req.getSmsVerify());
        // The operator id comes from the login context, so the pay side records who acted whatever
        // the request says.
        manualTransReq.setOperatorId(userId);

        payTransAuditService.submitTrans(manualTransReq);

    }

    /**
     * Rejects the selected transfers. It has the same steps as submitTrans except that it
     * validates with rejectValidate() and calls rejectTrans.
     */
    @Override
    public void rejectTrans(ManualTransReq req) {
        log.info("rejectTrans with req={}", req);
        req.rejectValidate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long userId = LoginUtils.getCurrentUserId();
        cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq manualTransReq
                = new cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq();

        manualTransReq.setQuery(buildTransListQueryReq(req.getQuery(), corpId, bizId));
        // A null query means the keywords matched nothing, so the reject is skipped silently.
        if (Objects.isNull(manualTransReq.getQuery())) {
            return;
        }
        manualTransReq.setSelectMode(req.getSelectMode());
        manualTransReq.setRemark(req.getRemark());
        manualTransReq.setSmsVerify(req.getSmsVerify());
        manualTransReq.setOperatorId(userId);

        payTransAuditService.rejectTrans(manualTransReq);
    }

    /**
     * Marks the selected transfers. It validates with rejectValidate() like the reject path and
     * forwards to the pay side's markTrans.
     */
    @Override
    public void markTrans(ManualTransReq req) {
        log.info("markTrans with req={}", req);
        req.rejectValidate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long userId = LoginUtils.getCurrentUserId();
        cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq manualTransReq
                = new cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq();

        manualTransReq.setQuery(buildTransListQueryReq(req.getQuery(), corpId, bizId));
        // A null query means the keywords matched nothing, so the mark is skipped silently.
        if (Objects.isNull(manualTransReq.getQuery())) {
            return;
        }
        manualTransReq.setSelectMode(req.getSelectMode());
        manualTransReq.setRemark(req.getRemark());
        manualTransReq.setSmsVerify(req.getSmsVerify());
        manualTransReq.setOperatorId(userId);

        payTransAuditService.markTrans(manualTransReq);
    }

    /**
     * Lists transfer batches with direct filters only. No keyword resolution or order enrichment
     * is done, and only the corp comes from the login context.
     */
    @Override
    public List<TransBatchItemDto> queryTransBatchList(TransBatchListQuery req) {
        log.info("queryTransBatchList with req={}", req);
        req.validate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        cn.mirevo.pay.business.dto.request.audit.trans.TransBatchListQuery transBatchListQuery
                = new cn.mirevo.pay.business.dto.request.audit.trans.TransBatchListQuery();
        transBatchListQuery.setBatchNumQuery(req.getBatchNumQuery());
        transBatchListQuery.setCorpId(corpId);
        transBatchListQuery.setTransNumQuery(req.getTransNumQuery());
        transBatchListQuery.setPageDto(req.getPageDto());
        transBatchListQuery.setStartTime(req.getStartTime());
        transBatchListQuery.setEndTime(req.getEndTime());

        TransBatchListQueryResp transBatchListQueryResp = payTransAuditService.queryTransBatchList(transBatchListQuery);
        List<TransBatchItemDto> list = Lists.newArrayList();

        // As in queryList, the caller's page object is replaced by the pay side's when one was
        // sent.
        if (Objects.nonNull(req.getPageDto())) {
            req.setPageDto(transBatchListQueryResp.getPageDto());
        }
        // Each batch is copied field by field, with the transfer, fail and success amounts turned
        // into strings; the pay side must supply all three amounts.
        for (cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemDto dto : transBatchListQueryResp.getList()) {
            TransBatchItemDto item = new TransBatchItemDto();
            item.setTransAmount(dto.getTransAmount().toString());
            item.setCreateTime(dto.getCreateTime());
            item.setFailAmount(dto.getFailAmount().toString());
            item.setOperatorName(dto.getOperatorName());
            item.setFailCount(dto.getFailCount());
            item.setSuccessAmount(dto.getSuccessAmount().toString());
            item.setSuccessCount(dto.getSuccessCount());
            item.setTransCount(dto.getTransCount());
            item.setBatchNum(dto.getBatchNum());
            item.setRemark(dto.getRemark());
            item.setStatus(dto.getStatus());
            item.setStatusDesc(dto.getStatusDesc());
            list.add(item);
        }
        return list;
    }

    /**
     * Lists the transfers inside one batch and enriches them the same way as queryList, through
     * refund records, orders and customer numbers. The shared buildTransItemDto keeps both
     * screens' rows identical.
     */
    @Override
    public List<TransItemDto> queryTransBatchItems(TransBatchItemQuery req) {
        log.info("queryTransBatchItems with req={}", req);
        req.validate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        List<TransItemDto> list = Lists.newArrayList();
        cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemQuery transBatchItemQuery
                = new cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemQuery();
        transBatchItemQuery.setCorpId(corpId);
        transBatchItemQuery.setTransBatchNum(req.getTransBatchNum());
        transBatchItemQuery.setPageDto(req.getPageDto());
        transBatchItemQuery.setTransStatusList(req.getTransStatusList());

        // Unlike queryList, there is no early return here, so enrichment runs even when the batch
        // page is empty.
        TransBatchItemQueryResp transBatchItemQueryResp = payTransAuditService.queryTransBatchItems(transBatchItemQuery);
        if (Objects.nonNull(req.getPageDto())) {
            req.setPageDto(transBatchItemQueryResp.getPageDto());
        }

        List<String> bizTransNums = transBatchItemQueryResp.getList().stream()
                .map(item -> item.getBizTransNum())
                .collect(Collectors.toList());

        List<PayRefundRecord> refundRecords = payRefundRecordMapper.queryRefundRecordByRefundNums(bizTransNums);
        // The same toMap rules apply: duplicate refund numbers or null order numbers throw.
        Map<String, String> bizTransNum2OrderNum = refundRecords.stream().collect(
                Collectors.toMap(refund -> refund.getRefundNum(), refund -> refund.getOrderNum()));

        List<Long> createUserIds = refundRecords.stream().map(refund -> refund.getCreateBy()).collect(Collectors.toList());
        Map<Long, String> userId2Name = scrmUserService.getNameByIds(createUserIds);
        Map<String, PayRefundRecord> refundNum2PayRefundRecord = refundRecords.stream().collect(Collectors.toMap(
                refund -> refund.getRefundNum(), refund -> refund));

        QueryOrderListReq orderListReq = new QueryOrderListReq();
        orderListReq.setBizId(bizId);
        // Order numbers come from the map values, so each transfer on the page adds one entry to
        // the batched order query.
        orderListReq.setOrderNos(Lists.newArrayList(bizTransNum2OrderNum.values()));
        PageOrderListResp orderList = customerService.orderList(orderListReq);

        List<String> mobiles = orderList.getList().stream().map(order -> order.getCustomerMobile())
                .distinct()
                .collect(Collectors.toList());
        // The customer-number lookup is called directly with the deduplicated mobiles list.
        Map<String, String> mobile2CustomerNum = ccCustomerNumService.batchGetCustomerNumByMobile(bizId, mobiles);

        Map<String, OrderListResp> orderNum2OrderItem = orderList.getList().stream().collect(Collectors.toMap(
                order -> order.getOrderNo(), order -> order));
        for (cn.mirevo.pay.business.dto.request.audit.trans.TransItemDto dto
                : transBatchItemQueryResp.getList()) {
            // Rows keep the pay side's item order, as in queryList.
            TransItemDto item = buildTransItemDto(bizTransNum2OrderNum, userId2Name,
                    refundNum2PayRefundRecord, orderNum2OrderItem, dto, mobile2CustomerNum);
            list.add(item);
        }
        return list;
    }

}
