/*
 * Four reminder kinds on orders, each taking its own DTO that names the corp and the recipient
 * member by weworkUserNum.
 */
package com.kuaike.scrm.remind.service;

import com.kuaike.scrm.remind.dto.req.ApprovalRemindDto;
import com.kuaike.scrm.remind.dto.req.PaySuccessRemindDto;
import com.kuaike.scrm.remind.dto.req.PayTimeOutRemindDto;
import com.kuaike.scrm.remind.dto.req.RefundSuccessRemindDto;

/**
 * WeWork reminders about orders, to the member the reminder names.
 */
public interface OrderRemindService {

    void paySuccessRemind(PaySuccessRemindDto remind);

    /**
     * Reminds of a payment that timed out, as its DTO type shows.
     */
    void payRemind(PayTimeOutRemindDto remind);

    void approvalRemind(ApprovalRemindDto remind);

    void refundSuccessRemind(RefundSuccessRemindDto remind);
}
