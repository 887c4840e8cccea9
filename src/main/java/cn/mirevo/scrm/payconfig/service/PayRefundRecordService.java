package cn.mirevo.scrm.payconfig.service;

import cn.mirevo.pay.business.event.PayEvent;

/**
 * Applies the pay centre's audit outcomes of a refund: passed, refused, or refunded offline.
 */
public interface PayRefundRecordService {

    void handleAuditPass(String refundNum);

    void handleRefuseRefund(String refundNum, PayEvent payEvent);

    void handleRefundMarkDeal(String refundNum);

    /** The offline refund in one transaction. */
    void offlineRefundTransactionWrap(String refundNum);
}
