/*
 * Request for a manual transfer entry that reuses the parent's checks and adds an SMS code and an
 * optional remark.
 */
package cn.mirevo.scrm.payconfig.dto.req.trans;

import com.google.common.base.Preconditions;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

/**
 * 人工转账入库
 */
@EqualsAndHashCode(callSuper = false)
@ToString(callSuper = true)
@Data
public class ManualTransReq extends TransListCalReq {
    private String smsVerify;
    private String remark;

    @Override
    public void validate() {
        super.validate();
        Preconditions.checkArgument(StringUtils.isNotBlank(smsVerify), "短信验证码为空");
        checkRemark();
    }

    /**
     * Performs the same checks as validate() but does not require the SMS code.
     */
    public void rejectValidate() {
        super.validate();
        checkRemark();
    }

    private void checkRemark() {
        // A blank remark is allowed. Any other remark must be at most 499 characters, because the
        // check is strictly less than 500.
        if (StringUtils.isNotBlank(remark)) {
            Preconditions.checkArgument(remark.length() < 500, "备注需在500字以内");
        }
    }
}
