package cn.mirevo.standin.pay;

import cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq;
import cn.mirevo.pay.business.dto.request.audit.refund.PayRefundCalReq;
import cn.mirevo.pay.business.dto.request.audit.refund.PayRefundDetail;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchItem;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchQuery;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchQueryResp;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundCalDto;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailItem;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailQuery;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailQueryResp;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundListItem;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundListReq;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundListResp;
import cn.mirevo.pay.business.dto.request.audit.trans.ManualTransReq;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemDto;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemQuery;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchItemQueryResp;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchListQuery;
import cn.mirevo.pay.business.dto.request.audit.trans.TransBatchListQueryResp;
import cn.mirevo.pay.business.dto.request.audit.trans.TransCalDto;
import cn.mirevo.pay.business.dto.request.audit.trans.TransItemDto;
import cn.mirevo.pay.business.dto.request.audit.trans.TransListCalReq;
import cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryReq;
import cn.mirevo.pay.business.dto.request.audit.trans.TransListQueryResp;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.pay.business.enums.PayEventType;
import cn.mirevo.pay.business.enums.PayMessageType;
import cn.mirevo.pay.business.enums.PayTransChannelType;
import cn.mirevo.pay.business.service.PayRefundAuditService;
import cn.mirevo.pay.business.service.PayTransAuditService;
import cn.mirevo.pay.business.status.RefundHeaderStatus;
import cn.mirevo.standin.pay.PayCentreStandIn.Item;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;
import com.kuaike.common.sqlbuilder.dto.PageDto;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the pay centre's audit of refunds and transfers (another program of the larger
 * system), over the refunds and transfers PayCentreStandIn keeps. Paying a batch needs the verify
 * code last sent to the operator; sent codes are kept by where they went (sentCode, the phone or
 * WeWork inbox of the operator). Paid refunds and transfers publish their REFUND / TRANS messages
 * and audit events.
 */
@Service
public class PayAuditStandIn implements PayRefundAuditService, PayTransAuditService {

    /** A batch of refunds or transfers an operator handled together. */
    static class Batch {
        String batchNum;
        PayMessageType kind;
        String corpId;
        List<Item> items;
        String remark;
        Long operatorId;
        Date createTime = new Date();
    }

    private final SecureRandom random = new SecureRandom();

    private final Map<Long, String> codes = new ConcurrentHashMap<>();

    private final Map<String, String> sent = new ConcurrentHashMap<>();

    private final Map<String, Batch> batches = new ConcurrentHashMap<>();

    @Autowired
    private PayCentreStandIn payCentre;

    @Override
    public void sendVerifyCode(String corpId, Long userId, String weworkUserId, String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(userId, code);
        sent.put(mobile != null ? mobile : corpId + ":" + weworkUserId, code);
    }

    /** The last code sent to a mobile, or to a WeWork member as "corpId:weworkUserId". */
    public String sentCode(String to) {
        return sent.get(to);
    }

    @Override
    public RefundListResp refundList(RefundListReq req) {
        List<Item> found = page(refunds(req, true), req.getPageDto());
        RefundListResp resp = new RefundListResp();
        resp.setPageDto(req.getPageDto());
        resp.setList(found.stream().map(i -> {
            RefundListItem item = new RefundListItem();
            item.setBatchNum(i.batchNum);
            item.setBizRefundNum(i.bizNum);
            item.setBizOrderNum(i.bizOrderNum);
            item.setTotalAmount(i.amount);
            item.setStatus(i.status.getValue());
            item.setStatusDesc(i.status.getDesc());
            item.setRefundSeqs(i.outNum == null ? new ArrayList<>() : new ArrayList<>(Collections.singletonList(i.outNum)));
            item.setCreateTime(i.createTime);
            return item;
        }).collect(Collectors.toList()));
        return resp;
    }

    @Override
    public RefundCalDto calRefund(PayRefundCalReq req) {
        List<Item> picked = pickRefunds(req.getCorpId(), req.getQuery(), req.getSelectMode());
        RefundCalDto cal = new RefundCalDto();
        cal.setCount(picked.size());
        cal.setTotalAmount(picked.stream().mapToLong(i -> i.amount).sum());
        return cal;
    }

    @Override
    public void manualRefund(ManualRefundReq req, Long operatorId) {
        checkCode(operatorId, req.getSmsVerify());
        pay(PayMessageType.REFUND, req.getCorpId(), pickRefunds(req.getCorpId(), req.getQuery(), req.getSelectMode()),
                req.getRemark(), operatorId);
    }

    @Override
    public void rejectRefund(ManualRefundReq req, Long operatorId) {
        settle(pickRefunds(req.getCorpId(), req.getQuery(), req.getSelectMode()), RefundHeaderStatus.REFUSED,
                PayEventType.RefundRefuse, req.getRemark());
    }

    @Override
    public void markRefund(ManualRefundReq req, Long operatorId) {
        settle(pickRefunds(req.getCorpId(), req.getQuery(), req.getSelectMode()), RefundHeaderStatus.MARKED,
                PayEventType.RefundMarkDeal, req.getRemark());
    }

    @Override
    public RefundBatchQueryResp refundBatchList(RefundBatchQuery req) {
        List<Batch> found = batches(PayMessageType.REFUND, req.getCorpId(), req.getBatchNum(), req.getBizRefundNumQuery(),
                req.getStartTime(), req.getEndTime(), req.getPageDto());
        RefundBatchQueryResp resp = new RefundBatchQueryResp();
        resp.setPageDto(req.getPageDto());
        resp.setList(found.stream().map(b -> {
            RefundBatchItem item = new RefundBatchItem();
            item.setBatchNum(b.batchNum);
            item.setRefundAmount(amount(b.items, null));
            item.setBizRefundCount(b.items.size());
            item.setRealPayRefundCount(b.items.size());
            item.setSuccessAmount(amount(b.items, RefundHeaderStatus.SUCCESS));
            item.setSuccessCount(count(b.items, RefundHeaderStatus.SUCCESS));
            item.setFailAmount(amount(b.items, RefundHeaderStatus.FAIL));
            item.setFailCount(count(b.items, RefundHeaderStatus.FAIL));
            item.setCreateTime(b.createTime);
            item.setRemark(b.remark);
            item.setOperatorName(String.valueOf(b.operatorId));
            RefundHeaderStatus status = batchStatus(b);
            item.setStatus(status.getValue());
            item.setStatusDesc(status.getDesc());
            return item;
        }).collect(Collectors.toList()));
        return resp;
    }

    @Override
    public RefundDetailQueryResp refundBatchDetail(RefundDetailQuery req) {
        List<Item> found = page(batchItems(req.getCropId(), req.getRefundBatchNum(), req.getRefundStatusList(),
                req.getBizRefundNumQuery()), req.getPageDto());
        RefundDetailQueryResp resp = new RefundDetailQueryResp();
        resp.setPageDto(req.getPageDto());
        resp.setList(found.stream().map(i -> {
            RefundDetailItem item = new RefundDetailItem();
            item.setBizRefundNum(i.bizNum);
            item.setBizOrderNum(i.bizOrderNum);
            item.setTotalAmount(i.amount);
            item.setSuccessAmount(i.status == RefundHeaderStatus.SUCCESS ? i.amount : 0L);
            item.setRefundType(1);
            item.setRefundStatus(i.status.getValue());
            item.setRefundStatusDesc(i.status.getDesc());
            item.setReason(i.reason);
            PayRefundDetail detail = new PayRefundDetail();
            detail.setRefundNum(i.payNum);
            detail.setOutRefundNum(i.outNum);
            detail.setRefundAmount(i.amount);
            detail.setStatus(i.status.getValue());
            detail.setUpdateTime(i.updateTime);
            item.setPayRefundDetails(new ArrayList<>(Collections.singletonList(detail)));
            return item;
        }).collect(Collectors.toList()));
        return resp;
    }

    @Override
    public TransListQueryResp queryList(TransListQueryReq req) {
        TransListQueryResp resp = new TransListQueryResp();
        resp.setPageDto(req.getPageDto());
        resp.setList(page(transfers(req), req.getPageDto()).stream().map(this::transItem).collect(Collectors.toList()));
        return resp;
    }

    @Override
    public TransCalDto queryCal(TransListCalReq req) {
        List<Item> picked = pickTransfers(req.getQuery(), req.getSelectMode());
        TransCalDto cal = new TransCalDto();
        cal.setCount(picked.size());
        cal.setTotalAmount(picked.stream().mapToLong(i -> i.amount).sum());
        return cal;
    }

    @Override
    public void submitTrans(ManualTransReq req) {
        checkCode(req.getOperatorId(), req.getSmsVerify());
        pay(PayMessageType.TRANS, req.getQuery().getCorpId(), pickTransfers(req.getQuery(), req.getSelectMode()),
                req.getRemark(), req.getOperatorId());
    }

    @Override
    public void rejectTrans(ManualTransReq req) {
        settle(pickTransfers(req.getQuery(), req.getSelectMode()), RefundHeaderStatus.REFUSED, PayEventType.RefundRefuse,
                req.getRemark());
    }

    @Override
    public void markTrans(ManualTransReq req) {
        settle(pickTransfers(req.getQuery(), req.getSelectMode()), RefundHeaderStatus.MARKED, PayEventType.RefundMarkDeal,
                req.getRemark());
    }

    @Override
    public TransBatchListQueryResp queryTransBatchList(TransBatchListQuery req) {
        List<Batch> found = batches(PayMessageType.TRANS, req.getCorpId(), req.getBatchNumQuery(), req.getTransNumQuery(),
                req.getStartTime(), req.getEndTime(), req.getPageDto());
        TransBatchListQueryResp resp = new TransBatchListQueryResp();
        resp.setPageDto(req.getPageDto());
        resp.setList(found.stream().map(b -> {
            TransBatchItemDto item = new TransBatchItemDto();
            item.setBatchNum(b.batchNum);
            item.setTransAmount(amount(b.items, null));
            item.setTransCount(b.items.size());
            item.setSuccessAmount(amount(b.items, RefundHeaderStatus.SUCCESS));
            item.setSuccessCount(count(b.items, RefundHeaderStatus.SUCCESS));
            item.setFailAmount(amount(b.items, RefundHeaderStatus.FAIL));
            item.setFailCount(count(b.items, RefundHeaderStatus.FAIL));
            item.setCreateTime(b.createTime);
            item.setRemark(b.remark);
            item.setOperatorName(String.valueOf(b.operatorId));
            RefundHeaderStatus status = batchStatus(b);
            item.setStatus(status.getValue());
            item.setStatusDesc(status.getDesc());
            return item;
        }).collect(Collectors.toList()));
        return resp;
    }

    @Override
    public TransBatchItemQueryResp queryTransBatchItems(TransBatchItemQuery req) {
        TransBatchItemQueryResp resp = new TransBatchItemQueryResp();
        resp.setPageDto(req.getPageDto());
        resp.setList(page(batchItems(req.getCorpId(), req.getTransBatchNum(), req.getTransStatusList(), null), req.getPageDto())
                .stream().map(this::transItem).collect(Collectors.toList()));
        return resp;
    }

    private TransItemDto transItem(Item i) {
        TransItemDto item = new TransItemDto();
        item.setBatchNum(i.batchNum);
        item.setAppId(i.appId);
        item.setRequestId(i.requestId);
        item.setBizTransNum(i.bizNum);
        item.setTransNum(i.payNum);
        item.setOutTransNum(i.outNum);
        item.setTransType(PayTransChannelType.PAY_TRANS_TYPE_ALILY_TO_ALILY.getValue());
        item.setTransTypeDesc(PayTransChannelType.PAY_TRANS_TYPE_ALILY_TO_ALILY.getDesc());
        item.setStatus(i.status.getValue());
        item.setStatusDesc(i.status.getDesc());
        if (i.account != null) {
            item.setReceiveAccount(i.account.getRecAccNo());
            item.setReceiveName(i.account.getName());
        }
        item.setTransAmount(i.amount);
        item.setRemark(i.remark);
        item.setSuccessTime(i.status == RefundHeaderStatus.SUCCESS ? i.updateTime : null);
        return item;
    }

    /** Refunds of the corp the query finds; with named, only the ones it names. */
    private List<Item> refunds(RefundListReq q, boolean named) {
        return find(PayMessageType.REFUND, q.getCorpId(), i -> (q.getRefundStatusList() == null || q.getRefundStatusList().isEmpty()
                || q.getRefundStatusList().contains(i.status.getValue()))
                && (!named || q.getBizRefundNums() == null || q.getBizRefundNums().isEmpty() || q.getBizRefundNums().contains(i.bizNum))
                && (q.getBizOrderNums() == null || q.getBizOrderNums().isEmpty() || q.getBizOrderNums().contains(i.bizOrderNum))
                && contains(i.batchNum, q.getBatchNumQuery()) && contains(i.bizOrderNum, q.getBizOrderNumQuery())
                && contains(i.bizNum, q.getBizRefundNumQuery()) && within(i.createTime, q.getStartTime(), q.getEndTime()));
    }

    private List<Item> transfers(TransListQueryReq q) {
        return find(PayMessageType.TRANS, q.getCorpId(), i -> (q.getStatusList() == null || q.getStatusList().isEmpty()
                || q.getStatusList().contains(i.status.getValue()))
                && (q.getBizTransNums() == null || q.getBizTransNums().isEmpty() || q.getBizTransNums().contains(i.bizNum))
                && contains(i.bizNum, q.getBizTransQuery()) && within(i.createTime, q.getStartTime(), q.getEndTime()));
    }

    /** Select mode 0 picks the named, 1 all found, 2 all found but the named; only those awaiting audit. */
    private List<Item> pickRefunds(String corpId, RefundListReq q, Integer mode) {
        q.setCorpId(corpId);
        return pick(refunds(q, false), q.getBizRefundNums(), i -> i.bizNum, mode);
    }

    private List<Item> pickTransfers(TransListQueryReq q, Integer mode) {
        return pick(transfers(q), q.getSelectedRequestId(), i -> i.requestId, mode);
    }

    private static List<Item> pick(List<Item> found, List<String> named, java.util.function.Function<Item, String> key,
            Integer mode) {
        Collection<String> names = named == null ? Collections.emptyList() : named;
        int m = mode == null ? 0 : mode;
        return found.stream().filter(i -> i.status == RefundHeaderStatus.WAIT_AUDIT)
                .filter(i -> m == 1 || (m == 0) == names.contains(key.apply(i))).collect(Collectors.toList());
    }

    private void checkCode(Long operatorId, String code) {
        if (operatorId == null || code == null || !code.equals(codes.get(operatorId))) {
            throw new IllegalArgumentException("验证码错误");
        }
        codes.remove(operatorId);
    }

    /** Pays the picked items as one batch and publishes what each payment means. */
    private void pay(PayMessageType kind, String corpId, List<Item> picked, String remark, Long operatorId) {
        if (picked.isEmpty()) {
            throw new IllegalArgumentException("没有待审核的记录");
        }
        Batch batch = new Batch();
        batch.batchNum = payCentre.next(kind == PayMessageType.REFUND ? "RB" : "TB");
        batch.kind = kind;
        batch.corpId = corpId;
        batch.items = picked;
        batch.remark = remark;
        batch.operatorId = operatorId;
        batches.put(batch.batchNum, batch);
        for (Item i : picked) {
            i.batchNum = batch.batchNum;
            i.payNum = payCentre.next(kind == PayMessageType.REFUND ? "RF" : "TF");
            i.outNum = payCentre.next(kind == PayMessageType.REFUND ? "WXRF" : "ALITF");
            i.status = RefundHeaderStatus.SUCCESS;
            i.remark = remark;
            i.updateTime = new Date();
            PayMessageDto msg = new PayMessageDto();
            msg.setMsgType(kind.name());
            msg.setBizOrderNum(i.bizOrderNum);
            if (kind == PayMessageType.REFUND) {
                payCentre.event(PayEventType.RefundAuditPass, i, remark);
                msg.setOrderNum(payCentre.paidOrderNum(i.bizOrderNum));
                msg.setBizRefundNum(i.bizNum);
                msg.setBody(JSON.toJSONString(Collections.singletonList(
                        ImmutableMap.of("refundNum", i.payNum, "outRefundNum", i.outNum))));
            } else {
                msg.setBizTransNum(i.bizNum);
                msg.setBody(JSON.toJSONString(ImmutableMap.of("transNum", i.payNum, "outTransNum", i.outNum)));
            }
            payCentre.publish(msg);
        }
    }

    private void settle(List<Item> picked, RefundHeaderStatus status, PayEventType eventType, String remark) {
        for (Item i : picked) {
            i.status = status;
            i.remark = remark;
            i.updateTime = new Date();
            payCentre.event(eventType, i, remark);
        }
    }

    private List<Item> find(PayMessageType kind, String corpId, Predicate<Item> filter) {
        return payCentre.items.values().stream().filter(i -> i.kind == kind && Objects.equals(i.corpId, corpId))
                .filter(filter).sorted(Comparator.comparing((Item i) -> i.createTime).reversed()).collect(Collectors.toList());
    }

    private List<Item> batchItems(String corpId, String batchNum, List<Integer> statuses, String numQuery) {
        Batch batch = batches.get(StringUtils.defaultString(batchNum));
        if (batch == null || !Objects.equals(batch.corpId, corpId)) {
            return new ArrayList<>();
        }
        return batch.items.stream().filter(i -> statuses == null || statuses.isEmpty() || statuses.contains(i.status.getValue()))
                .filter(i -> contains(i.bizNum, numQuery)).collect(Collectors.toList());
    }

    private List<Batch> batches(PayMessageType kind, String corpId, String batchNumQuery, String numQuery, Date start,
            Date end, PageDto pageDto) {
        List<Batch> found = batches.values().stream()
                .filter(b -> b.kind == kind && Objects.equals(b.corpId, corpId) && contains(b.batchNum, batchNumQuery)
                        && within(b.createTime, start, end)
                        && (StringUtils.isBlank(numQuery) || b.items.stream().anyMatch(i -> contains(i.bizNum, numQuery))))
                .sorted(Comparator.comparing((Batch b) -> b.createTime).reversed()).collect(Collectors.toList());
        return page(found, pageDto);
    }

    private static <T> List<T> page(List<T> all, PageDto pageDto) {
        if (pageDto == null || pageDto.getPageNum() == null || pageDto.getPageSize() == null) {
            return all;
        }
        pageDto.setCount(all.size());
        int from = Math.min(all.size(), (pageDto.getPageNum() - 1) * pageDto.getPageSize());
        return all.subList(from, Math.min(all.size(), from + pageDto.getPageSize()));
    }

    private static RefundHeaderStatus batchStatus(Batch b) {
        return count(b.items, RefundHeaderStatus.SUCCESS) == b.items.size() ? RefundHeaderStatus.SUCCESS
                : RefundHeaderStatus.PROCESSING;
    }

    private static long amount(List<Item> list, RefundHeaderStatus status) {
        return list.stream().filter(i -> status == null || i.status == status).mapToLong(i -> i.amount).sum();
    }

    private static int count(List<Item> list, RefundHeaderStatus status) {
        return (int) list.stream().filter(i -> i.status == status).count();
    }

    private static boolean contains(String value, String query) {
        return StringUtils.isBlank(query) || StringUtils.contains(value, query);
    }

    private static boolean within(Date time, Date start, Date end) {
        return (start == null || !time.before(start)) && (end == null || !time.after(end));
    }
}
