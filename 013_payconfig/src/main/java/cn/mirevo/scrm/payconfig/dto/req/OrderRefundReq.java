package cn.mirevo.scrm.payconfig.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class OrderRefundReq implements Serializable {
    private Long bizId;
    private String refundOrderNum;
    private String refundNo;
    private String orderNo;
    /** 退款方式：1 或 2 */
    private Integer refundType;
    /** 是否修改转账账号*/
    private Boolean updateTransferAccount;
    private String transferType;
    private String bankName;
    private String accountName;
    private String account;
    private Long refundAmount;
    /** 退款理由*/
    private String refundReason;

    /**操作者id */
    private Long opUserId;

    public void validate() {
        Preconditions.checkArgument(this.bizId != null, "商户id不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(this.orderNo), "退款单号不能为空");
        // The null test comes first so the comparisons never unbox null; only 1 and 2 pass.
        Preconditions.checkArgument(
                this.refundType != null && (this.refundType == 1 || this.refundType == 2), "退款方式不对");
        // The null test comes first so refundAmount is never unboxed while null; zero is rejected as
        // well as negatives.
        Preconditions.checkArgument(this.refundAmount != null && this.refundAmount > 0, "退款金额不能小于0");
    }
}
