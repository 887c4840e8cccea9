package cn.mirevo.scrm.payconfig.service;

import cn.mirevo.customer.center.dto.ApprovalMsgDto;
import cn.mirevo.pay.business.dto.response.BaseResponse;
import cn.mirevo.pay.business.dto.vo.PayMessageDto;
import cn.mirevo.pay.business.event.PayEvent;
import cn.mirevo.scrm.payconfig.dto.req.OrderRefundReq;

/**
 * Refunds orders back the way they were paid or by transfer, and follows what the pay centre
 * reports of them.
 */
public interface OrderRefundService {

    /** Reminds the approver of a refund waiting for approval. */
    void refundApprovalRemind(ApprovalMsgDto msgDto);

    /** Asks the pay centre for a refund, a transfer, or a change of a transfer's account. */
    BaseResponse refund(OrderRefundReq req);

    /** Applies a REFUND message. */
    void handleRefundMsg(PayMessageDto payMessageDto);

    /** Applies a TRANS message. */
    void handTransMsg(PayMessageDto payMessageDto);

    /** Applies a transfer event (a wrong account). */
    void updateTransferStatus(PayEvent payEvent);
}
