/*
 * Each reminder method formats its DTO into a Chinese text line and hands it to send, which
 * resolves the member by number and pushes the text through RemindService. Amounts go through
 * yuan, where a null amount prints as an empty string. A missing member or a failed send is only
 * logged, not thrown.
 */
package com.kuaike.scrm.remind.service.impl;

import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.remind.dto.req.ApprovalRemindDto;
import com.kuaike.scrm.remind.dto.req.PaySuccessRemindDto;
import com.kuaike.scrm.remind.dto.req.PayTimeOutRemindDto;
import com.kuaike.scrm.remind.dto.req.RefundSuccessRemindDto;
import com.kuaike.scrm.remind.service.OrderRemindService;
import com.kuaike.scrm.remind.service.RemindService;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Sends the order reminders to their member (found by its number) as WeChat Work application
 * messages of the corp. A failed send is logged: the payment or refund job that reminds goes on.
 */
@Service
public class OrderRemindServiceImpl implements OrderRemindService {

    private static final Logger log = LoggerFactory.getLogger(OrderRemindServiceImpl.class);

    @Autowired
    private RemindService remindService;
    @Autowired
    private WeworkUserMapper weworkUserMapper;

    @Override
    public void paySuccessRemind(PaySuccessRemindDto r) {
        // String.format prints a null text field as "null", so a missing mobile or customer name
        // shows up literally in the message.
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("订单%s收到付款%s，客户：%s %s",
                r.getOrderNo(), yuan(r.getPayAmount()), r.getCustomerName(), r.getMobile()));
    }

    @Override
    public void payRemind(PayTimeOutRemindDto r) {
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("订单%s的付款%s已超时未支付，客户：%s %s",
                r.getOrderNo(), yuan(r.getPayAmount()), r.getCustomerName(), r.getMobile()));
    }

    @Override
    public void approvalRemind(ApprovalRemindDto r) {
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("%s提交了退款单%s（%s，%s）金额%s，请审批",
                r.getUserName(), r.getRefundOrderNum(), r.getCustomerName(), r.getSkuNames(), yuan(r.getRefundAmount())));
    }

    @Override
    public void refundSuccessRemind(RefundSuccessRemindDto r) {
        send(r.getCorpId(), r.getWeworkUserNum(), String.format("订单%s的退款单%s已退款%s，客户：%s %s",
                r.getOrderNo(), r.getRefundOrderNum(), yuan(r.getRefundAmount()), r.getCustomerName(), r.getMobile()));
    }

    /** SCRM counts money in ten-thousandths of a yuan; the texts show yuan with two decimals. */
    private static String yuan(Long amount) {
        // Example: 123456 becomes 12.3456 and rounds to 12.35元; an exact tie such as 150 (0.0150)
        // rounds down to 0.01元 under HALF_DOWN.
        return amount == null ? "" : BigDecimal.valueOf(amount, 4).setScale(2, RoundingMode.HALF_DOWN) + "元";
    }

    private void send(String corpId, String weworkUserNum, String text) {
        log.info("order remind to corpId={}, weworkUserNum={}: {}", corpId, weworkUserNum, text);
        // The send needs the member's WeChat Work user id rather than its number, hence the
        // lookup; a blank number counts as not found without querying.
        WeworkUser member = StringUtils.isBlank(weworkUserNum) ? null : weworkUserMapper.queryWeworkUserByNum(weworkUserNum);
        if (member == null) {
            log.warn("order remind: no member with weworkUserNum={}", weworkUserNum);
            return;
        }
        // Any exception from the send, including a non-zero errcode raised by RemindServiceImpl,
        // is logged with its stack trace and swallowed; the returned message id is ignored.
        try {
            remindService.asyncSendMsg(corpId, member.getWeworkUserId(), text);
        } catch (Exception e) {
            log.error("order remind to corpId={}, weworkUserNum={} failed", corpId, weworkUserNum, e);
        }
    }
}
