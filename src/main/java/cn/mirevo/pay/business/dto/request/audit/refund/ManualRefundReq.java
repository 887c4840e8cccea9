package cn.mirevo.pay.business.dto.request.audit.refund;

import java.io.Serializable;

import lombok.Data;

/**
 * Pays, refuses or marks picked refunds; paying needs the verify code.
 */
@Data
public class ManualRefundReq implements Serializable {

    private String corpId;

    private RefundListReq query;

    private Integer selectMode;

    private String smsVerify;

    private String remark;
}
