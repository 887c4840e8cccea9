/*
 * Request for a manual refund: validate adds a non-blank SMS code check to the inherited checks,
 * while rejectValidate keeps the inherited and remark checks but skips the code.
 */
package cn.mirevo.scrm.payconfig.dto.req.refund;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;
import lombok.ToString;

@Data
@ToString(callSuper = true)
public class ManualRefundReq extends PayRefundCalReq {
    /**
     * 短信验证验证码
     */
    private String smsVerify;


    /**
     * 备注
     */
    private String remark;


    @Override
    public void validate() {
        super.validate();
        Preconditions.checkArgument(StringUtils.isNotBlank(smsVerify), "短信验证码为空");
        checkRemark();
    }

    private void  checkRemark(){
        if (StringUtils.isNotBlank(remark)){
            // Length is counted in chars, so a remark of exactly 500 already fails; blank or null
            // remarks skip the check.
            Preconditions.checkArgument(remark.length()<500, "备注需在500字以内");
        }
    }



    public void rejectValidate() {
        //无验证码
        super.validate();
        checkRemark();
    }
}
