/*
 * Exposes refund auditing to the logged-in user by turning this module's refund request objects
 * into pay-business requests, calling PayRefundAuditService and mapping the results back into
 * local list items. Every public method reads the corp, business or user id from LoginUtils, so
 * callers pass no tenant identity. buildRefundListReq is shared by the list, calculation and three
 * audit-action methods. It turns product or customer text filters into a list of order numbers
 * through the customer-center order service, and returns null when nothing matches. Each caller
 * treats that null as an empty result or a silent no-op. The list methods report paging by writing
 * the pay service's page object back into the caller's request.
 */
package cn.mirevo.scrm.payconfig.service.impl;

import cn.mirevo.customer.center.dto.req.QueryOrderListReq;
import cn.mirevo.customer.center.dto.resp.OrderListResp;
import cn.mirevo.customer.center.dto.resp.PageOrderListResp;
import cn.mirevo.customer.center.enums.RefundTypeEnum;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchQueryResp;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundCalDto;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailQueryResp;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundListResp;
import cn.mirevo.pay.business.service.PayRefundAuditService;
import cn.mirevo.scrm.payconfig.dto.req.refund.ManualRefundReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.PayRefundCalReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.PayRefundDetail;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundBatchItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundBatchQuery;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundDetailItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundDetailQuery;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundListItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundListReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.VerifyCodeReq;
import cn.mirevo.scrm.payconfig.service.PayRefundWrapService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.StopWatchDto;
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
public class PayRefundWrapServiceImpl implements PayRefundWrapService {

    private static final Logger log = LoggerFactory.getLogger(PayRefundWrapServiceImpl.class);

    /**
     * Handles the refund list, amount calculation, manual, reject and mark actions, verification
     * codes and batch queries; every call is scoped by corp id.
     */
    @Autowired
    private PayRefundAuditService payRefundAuditService;
    /**
     * Used twice: in buildRefundListReq to resolve text filters into order numbers, and in
     * refundList to fetch customer name and mobile for the returned orders.
     */
    @Autowired
    private CcCustomerOrderService ccCustomerOrderService;
    /**
     * Local refund records, read only to find which user created each refund so the operator name
     * can be shown.
     */
    @Autowired
    private PayRefundRecordMapper payRefundRecordMapper;
    /**
     * Resolves creator user ids to display names for refundList.
     */
    @Autowired
    private ScrmUserService scrmUserService;
    /**
     * Maps customer mobiles to customer numbers within one business id.
     */
    @Autowired
    private CcCustomerNumService ccCustomerNumService;

    /**
     * Builds each row from up to five lookups: the pay refund list, local refund records, creator
     * names, customer-center orders and customer numbers. Every lookup is keyed by values from the
     * pay refund list. Example: a refund R1 on order O1 created locally by user 7 gets its
     * operator name from user 7, and its customer fields from O1's mobile.
     */
    @Override
    public List<RefundListItem> refundList(RefundListReq req) {
        log.info("refundList with req={}", req);
        // Validation runs before any login context or remote call is used.
        req.validate();
        // Each phase is named by start and closed by stop; print is reached on the no-match return
        // and at the normal end.
        StopWatchDto timer = new StopWatchDto("refundList", true, log);
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();

        timer.start("buildRefundListReq");
        cn.mirevo.pay.business.dto.request.audit.refund.RefundListReq refundListReq = buildRefundListReq(req, corpId, bizId);
        timer.stop();

        // Null means the text filters matched no orders, so the pay service is never queried and
        // an empty list comes back.
        if (Objects.isNull(refundListReq)) {
            timer.print();
            return Lists.newArrayList();
        }

        timer.start("refundList");
        RefundListResp refundListResp = payRefundAuditService.refundList(refundListReq);
        timer.stop();

        List<String> bizRefundNums = refundListResp.getList().stream().map(refundItem -> refundItem.getBizRefundNum()).collect(Collectors.toList());
        timer.start("queryRefundRecordByRefundNums");
        List<PayRefundRecord> payRefundRecordList = payRefundRecordMapper.queryRefundRecordByRefundNums(bizRefundNums);
        timer.stop();

        // Duplicate creator ids are passed through as they are; the name map collapses them.
        List<Long> createBys = payRefundRecordList.stream().map(record -> record.getCreateBy()).collect(Collectors.toList());
        timer.start("getNameByIds");
        Map<Long, String> creatorId2Name = scrmUserService.getNameByIds(createBys);
        timer.stop();

        // Collectors.toMap throws IllegalStateException on a duplicate key, so the local records
        // returned for these numbers must have distinct refund numbers.
        Map<String, PayRefundRecord> bizRefundNum2Record = payRefundRecordList.stream().collect(Collectors.toMap(record -> record.getRefundNum(), record -> record));

        List<String> bizOrderNos = refundListResp.getList().stream().map(refundItem -> refundItem.getBizOrderNum()).collect(Collectors.toList());
        // An empty pay refund page gives an empty order-number list, which ends the call here with
        // an empty list.
        if (CollectionUtils.isEmpty(bizOrderNos)) {
            return Lists.newArrayList();
        }
        timer.start("orderList");
        QueryOrderListReq params = new QueryOrderListReq();
        params.setBizId(bizId);
        params.setOrderNos(bizOrderNos);
        PageOrderListResp orderListResp = ccCustomerOrderService.orderList(params);
        timer.stop();
        // Distinct mobiles keep the customer-number lookup small. The map stays empty when no
        // order has a mobile, so getOrDefault later yields "".
        List<String> mobiles = orderListResp.getList().stream().map(order -> order.getCustomerMobile()).distinct().collect(Collectors.toList());
        Map<String, String> mobile2CustomerNum = Maps.newHashMap();
        if (CollectionUtils.isNotEmpty(mobiles)) {
            timer.start("batchGetCustomerNumByMobile");
            mobile2CustomerNum = ccCustomerNumService.batchGetCustomerNumByMobile(bizId, mobiles);
            timer.stop();
        }

        // Order numbers must be unique in the order response, because a duplicate makes toMap
        // throw IllegalStateException.
        Map<String, OrderListResp> bizOrderNo2Item = orderListResp.getList().stream().collect(Collectors.toMap(order -> order.getOrderNo(), order -> order));
        List<RefundListItem> list = Lists.newArrayList();
        for (cn.mirevo.pay.business.dto.request.audit.refund.RefundListItem item : refundListResp.getList()) {
            RefundListItem dto = new RefundListItem();
            dto.setBatchNum(item.getBatchNum());
            dto.setBizRefundNum(item.getBizRefundNum());
            dto.setRefundAmount(item.getTotalAmount().toString());
            // The refund method is the WAY_BACK description for every row, whatever the pay item
            // holds.
            dto.setRefundMethod(RefundTypeEnum.WAY_BACK.getDesc());
            dto.setAccountNo(item.getCardNo());
            dto.setRefundStatus(item.getStatus());
            dto.setRefundSeqs(item.getRefundSeqs());
            // A refund whose order is missing from the order response keeps its customer name,
            // phone and number unset.
            OrderListResp resp = bizOrderNo2Item.get(item.getBizOrderNum());
            if (Objects.nonNull(resp)) {
                dto.setCustomerName(resp.getCustomerName());
                dto.setCustomerPhone(resp.getCustomerMobile());
                dto.setCustomerNum(mobile2CustomerNum.getOrDefault(resp.getCustomerMobile(), ""));
            }

            dto.setRefundOperateTime(item.getCreateTime());
            dto.setCustomerOrderNum(item.getBizOrderNum());
            PayRefundRecord payRefundRecord = bizRefundNum2Record.get(item.getBizRefundNum());
            // A refund with no local PayRefundRecord under the same refund number keeps the
            // operator name unset.
            if (Objects.nonNull(payRefundRecord)) {
                dto.setRefundOperatorName(creatorId2Name.getOrDefault(payRefundRecord.getCreateBy(), ""));
            }
            dto.setRefundStatusDesc(item.getStatusDesc());
            list.add(dto);

        }
        // Only a caller that sent paging gets the request's page object replaced by the pay
        // service's page, which carries the totals.
        if (Objects.nonNull(req.getPageDto())) {
            req.setPageDto(refundListResp.getPageDto());
        }
        timer.print();
        return list;
    }

    /**
     * 构建查询条件
     */
    private cn.mirevo.pay.business.dto.request.audit.refund.RefundListReq buildRefundListReq(RefundListReq req, String corpId, Long bizId) {
        List<String> productBizOrderNums = Lists.newArrayList();
        if (StringUtils.isNotBlank(req.getProductNameQuery()) || StringUtils.isNotBlank(req.getCustomerQuery())) {
            QueryOrderListReq orderListReq = new QueryOrderListReq();
            orderListReq.setBizId(bizId);
            orderListReq.setSkuName(req.getProductNameQuery());
            orderListReq.setNameOrMobile(req.getCustomerQuery());
            PageOrderListResp orderListResp = ccCustomerOrderService.orderList(orderListReq);
            // A null order response leaves the list empty, which then leads to the null return
            // below.
            if (Objects.nonNull(orderListResp)) {
                productBizOrderNums = orderListResp.getList().stream().map(order -> order.getOrderNo()).collect(Collectors.toList());
            }
            if (CollectionUtils.isEmpty(productBizOrderNums)) {
                log.info("根据条件查新不到数据，req={}", req);
                return null;
            }
        }
        cn.mirevo.pay.business.dto.request.audit.refund.RefundListReq refundListReq = new cn.mirevo.pay.business.dto.request.audit.refund.RefundListReq();
        refundListReq.setRefundStatusList(req.getRefundStatusList());
        refundListReq.setPageDto(req.getPageDto());
        refundListReq.setBizRefundNums(req.getBizRefundNums());
        refundListReq.setBatchNumQuery(req.getBatchNumQuery());
        refundListReq.setBizOrderNumQuery(req.getBizOrderNumQuery());
        refundListReq.setBizRefundNumQuery(req.getBizRefundNumQuery());
        refundListReq.setBizOrderNums(productBizOrderNums);
        refundListReq.setCorpId(corpId);
        // The customer query is also sent as the phone query, so it filters both in the order
        // lookup and in the pay service.
        refundListReq.setPhoneQuery(req.getCustomerQuery());
        refundListReq.setStartTime(req.getStartTime());
        refundListReq.setEndTime(req.getEndTime());
        return refundListReq;
    }

    /**
     * Wraps the shared refund query together with the caller's select mode. It returns null
     * instead of calling the pay service when the text filters match no orders.
     */
    @Override
    public RefundCalDto calRefund(PayRefundCalReq req) {
        log.info("calRefund with req={}", req);
        req.validate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        cn.mirevo.pay.business.dto.request.audit.refund.PayRefundCalReq payRefundCalReq = new cn.mirevo.pay.business.dto.request.audit.refund.PayRefundCalReq();
        payRefundCalReq.setCorpId(corpId);
        payRefundCalReq.setQuery(buildRefundListReq(req.getQuery(), corpId, bizId));
        payRefundCalReq.setSelectMode(req.getSelectMode());


        // The null check comes after the fields are set, but nothing is sent until it passes.
        if (Objects.isNull(payRefundCalReq.getQuery())) {
            return null;
        }
        return payRefundAuditService.calRefund(payRefundCalReq);
    }

    /**
     * Sends the remark, SMS verification value and shared query with the current user as operator.
     * It returns without effect when the filters match no orders.
     */
    @Override
    public void manualRefund(ManualRefundReq req) {
        log.info("manualRefund with req={}", req);
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long operatorId = LoginUtils.getCurrentUserId();
        cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq manualRefundReq = new cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq();
        manualRefundReq.setRemark(req.getRemark());
        manualRefundReq.setQuery(buildRefundListReq(req.getQuery(), corpId, bizId));
        // Corp id and SMS verification are set only after the query is known to be non-null.
        if (Objects.isNull(manualRefundReq.getQuery())) {
            return;
        }
        manualRefundReq.setCorpId(corpId);
        manualRefundReq.setSmsVerify(req.getSmsVerify());
        payRefundAuditService.manualRefund(manualRefundReq, operatorId);
    }

    /**
     * Same request shape and no-match return as manualRefund; only the final audit call differs.
     */
    @Override
    public void rejectRefund(ManualRefundReq req) {
        log.info("rejectRefund with req={}", req);
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long operatorId = LoginUtils.getCurrentUserId();
        cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq manualRefundReq = new cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq();
        manualRefundReq.setRemark(req.getRemark());
        manualRefundReq.setQuery(buildRefundListReq(req.getQuery(), corpId, bizId));
        if (Objects.isNull(manualRefundReq.getQuery())) {
            return;
        }
        manualRefundReq.setCorpId(corpId);
        manualRefundReq.setSmsVerify(req.getSmsVerify());
        payRefundAuditService.rejectRefund(manualRefundReq, operatorId);
    }

    /**
     * Runs rejectValidate on the request first, then follows the same build, no-match return and
     * call sequence as the other audit actions.
     */
    @Override
    public void markRefund(ManualRefundReq req) {
        log.info("markRefund with req={}", req);
        req.rejectValidate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long operatorId = LoginUtils.getCurrentUserId();
        cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq manualRefundReq = new cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq();
        manualRefundReq.setRemark(req.getRemark());
        manualRefundReq.setQuery(buildRefundListReq(req.getQuery(), corpId, bizId));
        if (Objects.isNull(manualRefundReq.getQuery())) {
            return;
        }
        manualRefundReq.setCorpId(corpId);
        manualRefundReq.setSmsVerify(req.getSmsVerify());
        payRefundAuditService.markRefund(manualRefundReq, operatorId);
    }

    /**
     * Message type 0 sends the code through the user's corp and WeCom user id with no mobile. Any
     * other type requires a mobile on the user and sends to that mobile with corp and WeCom id
     * null.
     */
    @Override
    public void sendVerifyCode(VerifyCodeReq req) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        log.info("sendVerifyCode userId={}, req={}", currentUser.getId(), req);
        req.validate();
        if (Objects.equals(req.getMsgType(), 0)) {
            payRefundAuditService.sendVerifyCode(currentUser.getCorpId(), currentUser.getId(), currentUser.getWeworkUserId(), null);
        } else {
            // A blank mobile makes Preconditions throw IllegalArgumentException with this message
            // before anything is sent.
            Preconditions.checkArgument(StringUtils.isNotBlank(currentUser.getMobile()), "用户:" + currentUser.getName() + ",没有设置手机号，请在系统重配置手机号在");
            payRefundAuditService.sendVerifyCode(null, currentUser.getId(), null, currentUser.getMobile());
        }
    }

    /**
     * Queries refund batches for the current corp by batch number, refund-number text and time
     * range, with no validate call. Amounts are converted to strings for the response.
     */
    @Override
    public List<RefundBatchItem> refundBatchList(RefundBatchQuery req) {
        log.info("refundBatchList with req={}", req);
        String corpId = LoginUtils.getCurrentUserCorpId();
        cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchQuery refundBatchQuery = new cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchQuery();
        refundBatchQuery.setBatchNum(req.getBatchNum());
        refundBatchQuery.setBizRefundNumQuery(req.getBizRefundNumQuery());
        refundBatchQuery.setCorpId(corpId);
        refundBatchQuery.setPageDto(req.getPageDto());
        refundBatchQuery.setStartTime(req.getStartTime());
        refundBatchQuery.setEndTime(req.getEndTime());
        RefundBatchQueryResp refundBatchQueryResp = payRefundAuditService.refundBatchList(refundBatchQuery);
        List<RefundBatchItem> resultList = Lists.newArrayList();
        for (cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchItem refundBatchItem : refundBatchQueryResp.getList()) {
            RefundBatchItem item = new RefundBatchItem();
            item.setBatchNum(refundBatchItem.getBatchNum());
            item.setRefundAmount(refundBatchItem.getRefundAmount().toString());
            item.setBizRefundCount(refundBatchItem.getBizRefundCount());
            item.setCreateTime(refundBatchItem.getCreateTime());
            item.setRemark(refundBatchItem.getRemark());
            item.setRealPayRefundCount(refundBatchItem.getRealPayRefundCount());
            item.setFailAmount(refundBatchItem.getFailAmount().toString());
            item.setFailCount(refundBatchItem.getFailCount());
            item.setSuccessAmount(refundBatchItem.getSuccessAmount().toString());
            item.setSuccessCount(refundBatchItem.getSuccessCount());
            item.setStatus(refundBatchItem.getStatus());
            item.setStatusDesc(refundBatchItem.getStatusDesc());
            item.setOperatorName(refundBatchItem.getOperatorName());
            resultList.add(item);
        }
        // Unlike refundList, the page object is written back to the request on every call, even
        // when the caller sent none.
        req.setPageDto(refundBatchQueryResp.getPageDto());
        return resultList;
    }

    /**
     * Validates the request, then queries the refunds of one batch for the current corp. Each
     * business refund is flattened with its nested pay refund attempts, and BigDecimal-style
     * amounts become strings.
     */
    @Override
    public List<RefundDetailItem> refundBatchDetail(RefundDetailQuery req) {
        log.info("refundBatchDetail with req={}", req);
        req.validate();
        String corpId = LoginUtils.getCurrentUserCorpId();
        cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailQuery refundDetailQuery = new cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailQuery();
        refundDetailQuery.setBizRefundNumQuery(req.getBizRefundNumQuery());
        refundDetailQuery.setRefundStatusList(req.getRefundStatusList());
        refundDetailQuery.setPageDto(req.getPageDto());
        refundDetailQuery.setRefundBatchNum(req.getRefundBatchNum());
        // The corp id goes into the pay DTO's setCropId field, which is the only corp setter this
        // query receives.
        refundDetailQuery.setCropId(corpId);
        RefundDetailQueryResp refundDetailQueryResp = payRefundAuditService.refundBatchDetail(refundDetailQuery);
        List<RefundDetailItem> resultList = Lists.newArrayList();
        for (cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailItem refundDetailItem : refundDetailQueryResp.getList()) {
            RefundDetailItem item = new RefundDetailItem();
            item.setRefundStatus(refundDetailItem.getRefundStatus());
            item.setRefundStatusDesc(refundDetailItem.getRefundStatusDesc());
            item.setRefundType(refundDetailItem.getRefundType());
            item.setBizRefundNum(refundDetailItem.getBizRefundNum());
            // Each business refund can carry several pay refund records. Each one is copied with
            // its third-party error code and message, so a failed attempt shows why it failed.
            List<PayRefundDetail> payRefundDetailList = refundDetailItem.getPayRefundDetails().stream().map(detail -> {
                PayRefundDetail payRefundDetail = new PayRefundDetail();
                payRefundDetail.setRefundAmount(detail.getRefundAmount().toString());
                payRefundDetail.setRefundNum(detail.getRefundNum());
                payRefundDetail.setOutRefundNum(detail.getOutRefundNum());
                payRefundDetail.setStatus(detail.getStatus());
                payRefundDetail.setThirdErrCode(detail.getThirdErrCode());
                payRefundDetail.setThirdErrMsg(detail.getThirdErrMsg());
                payRefundDetail.setUpdateTime(detail.getUpdateTime());
                return payRefundDetail;
            }).collect(Collectors.toList());
            item.setPayRefundDetails(payRefundDetailList);
            item.setPhone(refundDetailItem.getPhone());
            item.setReason(refundDetailItem.getReason());
            item.setSuccessAmount(refundDetailItem.getSuccessAmount().toString());
            item.setTotalAmount(refundDetailItem.getTotalAmount().toString());
            item.setBizOrderNum(refundDetailItem.getBizOrderNum());
            resultList.add(item);
        }
        // Paging totals from the pay service are returned through the caller's request object.
        req.setPageDto(refundDetailQueryResp.getPageDto());
        return resultList;
    }
}
