package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.request.audit.refund.ManualRefundReq;
import cn.mirevo.pay.business.dto.request.audit.refund.PayRefundCalReq;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchQuery;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundBatchQueryResp;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundCalDto;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailQuery;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundDetailQueryResp;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundListReq;
import cn.mirevo.pay.business.dto.request.audit.refund.RefundListResp;

/**
 * The pay centre's audit of refunds (another program).
 */
public interface PayRefundAuditService {

    RefundListResp refundList(RefundListReq req);

    RefundCalDto calRefund(PayRefundCalReq req);

    /** Pays the picked refunds as one batch; needs the verify code last sent to the operator. */
    void manualRefund(ManualRefundReq req, Long operatorId);

    void rejectRefund(ManualRefundReq req, Long operatorId);

    /** Marks the picked refunds as refunded outside the pay centre. */
    void markRefund(ManualRefundReq req, Long operatorId);

    /** Sends a verify code by WeWork (corp and WeWork user) or by SMS (mobile). */
    void sendVerifyCode(String corpId, Long userId, String weworkUserId, String mobile);

    RefundBatchQueryResp refundBatchList(RefundBatchQuery req);

    RefundDetailQueryResp refundBatchDetail(RefundDetailQuery req);
}
