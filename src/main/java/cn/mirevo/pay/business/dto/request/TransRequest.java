/*
 * Transfer request that pays a refund out to an account, signed over every field except sign;
 * validate throws IllegalArgumentException with the message of the first check that fails.
 */
package cn.mirevo.pay.business.dto.request;

import cn.mirevo.pay.business.dto.request.trans.AliPayAccount;
import com.google.common.base.Preconditions;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

import lombok.Data;

/**
 * Pays a refund out by transfer to an account; signed.
 */
@Data
public class TransRequest implements Serializable {

    private String corpId;

    private String requestId;

    private String bizOrderNum;

    private String bizTransNum;

    private String amount;

    private String refundReason;

    /**
     * Holds a PayTransChannelType value, and 1 is the only one defined.
     */
    private Integer payTransType;

    private Integer sourceType;

    private AliPayAccount accountInfo;

    private String sign;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "corpId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(requestId), "requestId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(sign), "sign不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(bizTransNum), "bizTransNum不能为空");
        // Same digit rule as RefundRequest: "100" passes; "0", "1.5" and "" fail; a digit string
        // beyond the Long range throws NumberFormatException from parseLong instead.
        Preconditions.checkArgument(StringUtils.isNumeric(amount) && Long.parseLong(amount) > 0, "转账金额不对");
        // The null test on accountInfo comes first, so getRecAccNo is never called on null; an
        // account with a blank recAccNo fails too.
        Preconditions.checkArgument(accountInfo != null && StringUtils.isNotBlank(accountInfo.getRecAccNo()), "收款账号不能为空");
    }
}
