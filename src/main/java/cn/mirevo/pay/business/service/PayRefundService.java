package cn.mirevo.pay.business.service;

import cn.mirevo.pay.business.dto.request.RefundQueryReq;
import cn.mirevo.pay.business.dto.request.RefundRequest;
import cn.mirevo.pay.business.dto.request.trans.TransTargetInfoReq;
import cn.mirevo.pay.business.dto.response.BaseResponse;
import cn.mirevo.pay.business.dto.response.RefundQueryResp;

/**
 * The pay centre's refunds (another program).
 */
public interface PayRefundService {

    /** What of a business order is paid, refunded and still refundable. */
    BaseResponse<RefundQueryResp> queryRefund(RefundQueryReq req);

    /** Asks for a signed refund back the way the order was paid; it waits for audit. */
    BaseResponse refund(RefundRequest request);

    /** Changes the account of a transfer not yet paid out. */
    BaseResponse updateTransTargetInfo(TransTargetInfoReq req);
}
