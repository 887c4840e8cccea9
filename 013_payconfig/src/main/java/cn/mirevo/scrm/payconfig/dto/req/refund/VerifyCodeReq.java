/*
 * Holds the message type for a verification code request. validate() accepts only 0 or 1 and
 * rejects null.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import com.google.common.base.Preconditions;

import lombok.Data;

@Data
public class VerifyCodeReq {
    private Integer msgType;

    public void validate() {
        Preconditions.checkArgument(msgType != null && msgType >= 0 && msgType <= 1, "msgType is not valid");
    }
}
