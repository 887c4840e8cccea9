/*
 * Moves a refund record through the outcomes of its review: approval sets it to refunding, refusal
 * sets it to refused with a remark, and an offline "mark dealt" sets it to refunded. Each handler
 * loads the record through getPayRefundRecord, which filters out missing, refunded or refused
 * records, so repeated events change nothing. The offline path takes a distributed lock per
 * business order and then enters the transactional method through the self proxy. That method
 * recomputes the order's offline total from all of its refund records and decides between full and
 * partial refund. Every call to the customer-order service is logged and any exception it throws
 * is caught, so a downstream failure never undoes the local update.
 */
package cn.mirevo.scrm.payconfig.service.impl;

import cn.mirevo.customer.center.dto.req.order.SetOrderPayStatusReq;
import cn.mirevo.customer.center.dto.req.order.SetOrderRefundInfoReq;
import cn.mirevo.customer.center.enums.PayStatusEnum;
import cn.mirevo.customer.center.enums.RefundStatusEnum;
import cn.mirevo.customer.center.enums.electricity.PayOrderStatusEnum;
import cn.mirevo.customer.center.service.CcCustomerOrderService;
import cn.mirevo.customer.center.service.CcCustomerRefundOrderService;
import cn.mirevo.pay.business.dto.vo.ApproveResult;
import cn.mirevo.pay.business.event.PayEvent;
import cn.mirevo.scrm.payconfig.service.PayRefundRecordService;

import com.alibaba.fastjson.JSON;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.component.DistributedLock;
import com.kuaike.scrm.dal.payorder.entity.PayOrder;
import com.kuaike.scrm.dal.payorder.entity.PayRefundRecord;
import com.kuaike.scrm.dal.payorder.mapper.PayOrderMapper;
import com.kuaike.scrm.dal.payorder.mapper.PayRefundRecordMapper;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PayRefundRecordServiceImpl implements PayRefundRecordService {

  private static final Logger log = LoggerFactory.getLogger(PayRefundRecordServiceImpl.class);

  @Autowired
  private PayRefundRecordMapper payRefundRecordMapper;
  @Autowired
  private PayOrderMapper payOrderMapper;
  @Autowired
  private DistributedLock lock;
  /**
   * Must hold the Spring proxy of this bean; handleRefundMarkDeal relies on it so that
   * offlineRefundTransactionWrap actually opens a transaction.
   */
  @Autowired
  private PayRefundRecordService self;
  @Autowired
  private CcCustomerRefundOrderService customerRefundOrderService;
  @Autowired
  private CcCustomerOrderService customerOrderService;

  /**
   * Only the refund record changes, to REFUNDING; the pay order is read for its identifiers but
   * not modified, and no lock is taken.
   */
  @Override
  public void handleAuditPass(String refundNum) {
    log.info("handleAuditPass with refundNum={}", refundNum);
    PayRefundRecord refundRecord = getPayRefundRecord(refundNum);
    if (refundRecord == null) {
      return;
    }
    refundRecord.setRefundStatus(RefundStatusEnum.REFUNDING.getValue());
    refundRecord.setUpdateTime(new Date());
    // updateByPrimaryKey writes the whole entity, so the fields loaded by getPayRefundRecord are
    // written back along with the new status.
    payRefundRecordMapper.updateByPrimaryKey(refundRecord);
    PayOrder payOrder = payOrderMapper.queryByOrderNo(refundRecord.getOrderNum());

    updateCustomerRefundOrder(payOrder, refundRecord, null);
  }

  @Override
  public void handleRefuseRefund(String refundNum, PayEvent payEvent) {
    log.info("handleRefuseRefund with refundNum={}, payEvent={}", refundNum, payEvent);
    ApproveResult approveResult = null;
    // If the body does not parse, approveResult stays null and the refusal is still recorded, with
    // a null fail reason.
    try {
      approveResult = JacksonUtil.str2Obj(payEvent.getBody(), ApproveResult.class);
    } catch (IOException e) {
      log.error("parse json with error", e);
    }
    String remark = approveResult != null ? approveResult.getRemark() : null;
    PayRefundRecord refundRecord = getPayRefundRecord(refundNum);
    if (refundRecord == null) {
      return;
    }
    refundRecord.setRefundStatus(RefundStatusEnum.REFUSE.getValue());
    refundRecord.setUpdateTime(new Date());
    refundRecord.setFailReason(remark);
    payRefundRecordMapper.updateByPrimaryKey(refundRecord);
    PayOrder payOrder = payOrderMapper.queryByOrderNo(refundRecord.getOrderNum());

    updateCustomerRefundOrder(payOrder, refundRecord, null);
  }

  @Override
  public void handleRefundMarkDeal(String refundNum) {
    log.info("handleRefundMarkDeal with refundNum={}", refundNum);
    PayRefundRecord refundRecord = getPayRefundRecord(refundNum);
    if (refundRecord == null) {
      return;
    }
    // One key per business order number, so offline refunds for the same order run one at a time,
    // while different orders do not block each other.
    String key = "order-center:" + refundRecord.getOrderNum();
    try {
      lock.lock(key, 10, 15L, TimeUnit.SECONDS);
      // called through the proxy so the transactional boundary applies
      self.offlineRefundTransactionWrap(refundNum);
    } catch (Exception e) {
      // Errors from locking or from the transactional call are logged, not rethrown; by this point
      // the transaction has already rolled back because it uses rollbackFor Exception.
      log.error("handleOfflineRefund with error", e);
    } finally {
      lock.unlock(key);
    }
  }

  @Override
  @Transactional(rollbackFor = Exception.class)
  public void offlineRefundTransactionWrap(String refundNum) {
    log.info("offlineRefundTransactionWrap with refundNum={}", refundNum);
    // The record is read again inside the lock, so a concurrent call that already marked it
    // REFUNDED makes this one return without effect.
    PayRefundRecord refundRecord = getPayRefundRecord(refundNum);
    if (refundRecord == null) {
      return;
    }
    String bizOrderNum = refundRecord.getOrderNum();
    PayOrder payOrder = payOrderMapper.queryByOrderNo(bizOrderNum);
    if (Objects.isNull(payOrder)) {
      log.warn("payOrder is not exist, orderNum={}", refundRecord.getOrderNum());
      return;
    }

    refundRecord.setRefundStatus(RefundStatusEnum.REFUNDED.getValue());
    // The whole requested refund amount counts as offline money for this record.
    refundRecord.setOfflineRefundAmount(refundRecord.getRefundAmount());
    refundRecord.setUpdateTime(new Date());
    payRefundRecordMapper.updateByPrimaryKey(refundRecord);
    // The list includes the record just updated, because it is read in the same transaction; only
    // REFUNDED records with a positive offline amount are summed. Example: two refunded records of
    // 30 and 20 and one pending record of 10 give a total of 50.
    List<PayRefundRecord> list = payRefundRecordMapper.queryRefundRecordsByBizOrderNum(bizOrderNum);
    Long offlineRefundAmount = list.stream()
        .filter(record -> Objects.equals(record.getRefundStatus(), RefundStatusEnum.REFUNDED.getValue()) &&
            (record.getOfflineRefundAmount() > 0))
        .mapToLong(record -> record.getOfflineRefundAmount()).sum();
    payOrder.setOfflineRefundAmount(offlineRefundAmount);

    // Example: payAmount 100 and payRefundAmount 40 with an offline total of 60 gives REFUNDED and
    // pay status REFUND; an offline total of 50 leaves the order at PART_REFUND.
    if (payOrder.getPayRefundAmount() + payOrder.getOfflineRefundAmount() == payOrder.getPayAmount()) {
      payOrder.setRefundStatus(RefundStatusEnum.REFUNDED.getValue());
      payOrder.setPayStatus(PayStatusEnum.REFUND.getValue());
    }else {
      payOrder.setRefundStatus(RefundStatusEnum.PART_REFUND.getValue());
    }
    payOrderMapper.updateByPrimaryKey(payOrder);
    // The downstream updates run only after the local save, and in this order: pay status, then
    // order refund totals, then the single refund order.
    updateCustomerOrderPayStatus(payOrder);
    updateCustomerOrderStatus(payOrder, refundRecord);
    updateCustomerRefundOrder(payOrder, refundRecord, null);
  }

  /**
   * Returns null for a record that is missing, refunded or refused; callers treat null as "nothing
   * to do". A REFUNDING record is still returned.
   */
  private PayRefundRecord getPayRefundRecord(String refundNum) {
    PayRefundRecord refundRecord = payRefundRecordMapper.queryRefundRecords(refundNum);
    if (Objects.isNull(refundRecord)) {
      log.warn("pay refund record is not exist, refundNum={}", refundNum);
      return null;
    }
    if (Objects.equals(refundRecord.getRefundStatus(), RefundStatusEnum.REFUNDED.getValue())) {
      log.warn("payRefundRecord have been refunded, refundNum={}", refundNum);
      return null;
    }
    if (Objects.equals(refundRecord.getRefundStatus(), RefundStatusEnum.REFUSE.getValue())) {
      log.warn("payRefundRecord have been refused, refundNum={}", refundNum);
      return null;
    }
    return refundRecord;
  }

  private void updateCustomerOrderStatus(PayOrder payOrder, PayRefundRecord payRefundRecord) {
    String orderNo = payOrder.getOrderNum();
    String refundNo = payRefundRecord.getRefundNum();
    SetOrderRefundInfoReq refundInfoReq = new SetOrderRefundInfoReq();
    refundInfoReq.setOrderNo(orderNo);
    refundInfoReq.setRefundNo(refundNo);
    refundInfoReq.setBizId(payOrder.getBizId());
    // Sends the order's cumulative online plus offline refund, multiplied by 100, rather than this
    // refund alone. Example: 40 online and 60 offline are sent as 10000.
    refundInfoReq.setRefundAmount(payOrder.getPayRefundAmount() * 100);
    if (payOrder.getOfflineRefundAmount() != null) {
      refundInfoReq.setRefundAmount(refundInfoReq.getRefundAmount() + (payOrder.getOfflineRefundAmount() * 100));
    }
    refundInfoReq.setRefundStatus(payOrder.getRefundStatus());
    refundInfoReq.setRefundTime(new Date());
    try {
      log.info("setOrderRefundInfo with req={}", JSON.toJSONString(refundInfoReq));
      customerOrderService.setOrderRefundInfo(refundInfoReq);
    } catch (Exception e) {
      log.error("setOrderRefundInfo with error, refundInfoReq={}",
          JSON.toJSONString(refundInfoReq), e);
    }

  }

  private void updateCustomerOrderPayStatus(PayOrder payOrder) {
    SetOrderPayStatusReq req = new SetOrderPayStatusReq();
    req.setBizId(payOrder.getBizId());
    req.setOrderNo(payOrder.getOrderNum());
    req.setPaidAmount(payOrder.getPayAmount() * 100);
    req.setPayStatus(payOrder.getPayStatus());
    // A full refund forces the pay status to REFUND and the order status to REFUNDED; a partial
    // refund keeps the stored pay status and only sets PARTIAL_REFUND.
    if (payOrder.getRefundStatus() == RefundStatusEnum.REFUNDED.getValue()) {
      req.setPayStatus(PayStatusEnum.REFUND.getValue());
      req.setOrderStatus(PayOrderStatusEnum.REFUNDED.getValue());
    } else if (payOrder.getRefundStatus() == RefundStatusEnum.PART_REFUND.getValue()) {
      req.setOrderStatus(PayOrderStatusEnum.PARTIAL_REFUND.getValue());
    }
    try {
      log.info("setOrderPayStatus with req={}", JSON.toJSONString(req));
      customerOrderService.setOrderPayStatus(req);
    } catch (Exception e) {
      log.error("setOrderPayStatus with error, req={}", JSON.toJSONString(req), e);
    }
  }

  /**
   * Every caller in this class passes null for refundFailReason. Unlike updateCustomerOrderStatus,
   * this sends only this record's own amount times 100, with its updateTime as the refund time.
   * Because the request is built inside the try, a null payOrder or amount ends up as a logged
   * error instead of propagating.
   */
  private void updateCustomerRefundOrder(PayOrder payOrder, PayRefundRecord payRefundRecord, String refundFailReason) {

    SetOrderRefundInfoReq setOrderRefundInfoReq = new SetOrderRefundInfoReq();
    try {
      setOrderRefundInfoReq.setRefundNo(payRefundRecord.getRefundNum());
      setOrderRefundInfoReq.setRefundTime(payRefundRecord.getUpdateTime());
      setOrderRefundInfoReq.setRefundStatus(payRefundRecord.getRefundStatus());
      setOrderRefundInfoReq.setRefundFailReason(refundFailReason);
      setOrderRefundInfoReq.setOrderNo(payOrder.getOrderNum());
      setOrderRefundInfoReq.setBizId(payOrder.getBizId());
      setOrderRefundInfoReq.setRefundAmount(payRefundRecord.getRefundAmount() * 100);
      setOrderRefundInfoReq.setRefundType(payRefundRecord.getRefundType());
      log.info("refundOrder with req={}", JSON.toJSONString(setOrderRefundInfoReq));
      customerOrderService.refundOrder(setOrderRefundInfoReq);
    } catch (Exception e) {
      log.error("add customer refund order with error, req={}", JSON.toJSONString(setOrderRefundInfoReq), e);
    }
  }

}
