package cn.mirevo.pay.business.dto.request.audit.refund;

import java.io.Serializable;

import lombok.Data;

/**
 * Picks refunds: 0 the ones named, 1 all the query finds, 2 all but the ones named.
 */
@Data
public class PayRefundCalReq implements Serializable {

    private String corpId;

    private RefundListReq query;

    private Integer selectMode;
}
