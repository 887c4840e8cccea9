package com.kuaike.scrm.remind.service.impl;

import com.kuaike.scrm.remind.dto.req.ApprovalRemindDto;
import com.kuaike.scrm.remind.dto.req.PaySuccessRemindDto;
import com.kuaike.scrm.remind.dto.req.PayTimeOutRemindDto;
import com.kuaike.scrm.remind.dto.req.RefundSuccessRemindDto;
import com.kuaike.scrm.remind.service.OrderRemindService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Writes the order reminders. Delivering them as WeWork app messages needs the WeWork messaging
 * that is not in this program yet, so each reminder is written to the log for its member.
 */
@Service
public class OrderRemindServiceImpl implements OrderRemindService {

    private static final Logger log = LoggerFactory.getLogger(OrderRemindServiceImpl.class);

    @Override
    public void paySuccessRemind(PaySuccessRemindDto r) {
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("订单%s收到付款%d，客户：%s %s",
                r.getOrderNo(), r.getPayAmount(), r.getCustomerName(), r.getMobile()));
    }

    @Override
    public void payRemind(PayTimeOutRemindDto r) {
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("订单%s的付款%d已超时未支付，客户：%s %s",
                r.getOrderNo(), r.getPayAmount(), r.getCustomerName(), r.getMobile()));
    }

    @Override
    public void approvalRemind(ApprovalRemindDto r) {
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("%s提交了退款单%s（%s，%s）金额%d，请审批",
                r.getUserName(), r.getRefundOrderNum(), r.getCustomerName(), r.getSkuNames(), r.getRefundAmount()));
    }

    @Override
    public void refundSuccessRemind(RefundSuccessRemindDto r) {
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("订单%s的退款单%s已退款%d，客户：%s %s",
                r.getOrderNo(), r.getRefundOrderNum(), r.getRefundAmount(), r.getCustomerName(), r.getMobile()));
    }

    private void send(String corpId, String weworkUserNum, String text) {
        log.info("order remind to corpId={}, weworkUserNum={}: {}", corpId, weworkUserNum, text);
    }
}
