/*
 * Request to point an existing transfer at a new receiving account, signed over every field except
 * sign; validate throws IllegalArgumentException at the first missing value.
 */
package cn.mirevo.pay.business.dto.request.trans;

import com.google.common.base.Preconditions;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

import lombok.Data;

/**
 * Changes the account a transfer pays to; signed.
 */
@Data
public class TransTargetInfoReq implements Serializable {

    private String corpId;

    private String requestId;

    private String bizTransNum;

    private Integer payTransType;

    private AliPayAccount accountInfo;

    private String sign;

    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "corpId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(requestId), "requestId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(sign), "sign不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(bizTransNum), "bizTransNum不能为空");
        // The null test comes before getRecAccNo so a missing accountInfo fails with this message
        // rather than a NullPointerException; payTransType is not checked.
        Preconditions.checkArgument(accountInfo != null && StringUtils.isNotBlank(accountInfo.getRecAccNo()), "收款账号不能为空");
    }
}
