/*
 * Refund request for a business order, signed over every field except sign; validate throws
 * IllegalArgumentException at the first check that fails, so callers see one message at a time.
 */
package cn.mirevo.pay.business.dto.request;

import com.google.common.base.Preconditions;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

import lombok.Data;

/**
 * Refunds a business order back the way it was paid; signed.
 */
@Data
public class RefundRequest implements Serializable {

    private String corpId;

    private String requestId;

    private String bizOrderNum;

    private String bizRefundNum;

    private String amount;

    private String refundReason;

    private Integer sourceType;

    private String sign;

    /**
     * Checks run in order: corpId, requestId, sign, bizRefundNum, then amount; bizOrderNum and the
     * other fields are not checked here.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "corpId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(requestId), "requestId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(sign), "sign不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(bizRefundNum), "bizRefundNum不能为空");
        // Only plain digit strings pass: "100" passes; "1.5", "-5", "" and null fail isNumeric;
        // "0" fails the > 0 test. Digits beyond the Long range make parseLong throw
        // NumberFormatException, which is itself an IllegalArgumentException but carries its own
        // message.
        Preconditions.checkArgument(StringUtils.isNumeric(amount) && Long.parseLong(amount) > 0, "退款金额不对");
    }
}
