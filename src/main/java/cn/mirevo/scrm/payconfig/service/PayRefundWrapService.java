/*
 * Declares the refund audit operations of the console: listing and totalling refunds, acting on
 * selected refunds, sending a verification code, and browsing refund batches with their detail
 * rows.
 */
package cn.mirevo.scrm.payconfig.service;

import cn.mirevo.pay.business.dto.request.audit.refund.RefundCalDto;
import cn.mirevo.scrm.payconfig.dto.req.refund.ManualRefundReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.PayRefundCalReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundBatchItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundBatchQuery;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundDetailItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundDetailQuery;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundListItem;
import cn.mirevo.scrm.payconfig.dto.req.refund.RefundListReq;
import cn.mirevo.scrm.payconfig.dto.req.refund.VerifyCodeReq;

import java.util.List;

/**
 * The refund audit console of the current user's corp.
 */
public interface PayRefundWrapService {

    List<RefundListItem> refundList(RefundListReq req);

    /**
     * Totals come back in the pay centre's RefundCalDto rather than a local type.
     */
    RefundCalDto calRefund(PayRefundCalReq req);

    /**
     * Manual refund, reject and mark all take the same ManualRefundReq.
     */
    void manualRefund(ManualRefundReq req);

    void rejectRefund(ManualRefundReq req);

    void markRefund(ManualRefundReq req);

    void sendVerifyCode(VerifyCodeReq req);

    List<RefundBatchItem> refundBatchList(RefundBatchQuery req);

    List<RefundDetailItem> refundBatchDetail(RefundDetailQuery req);
}
