/*
 * Holds a merchant's payment settings and checks them with validate, which demands credentials and
 * app ids only when payment is switched on.
 */
package cn.mirevo.scrm.payconfig.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class PayConfigDto implements Serializable {
    /**
     * 是否开启支付（0：不开启，1：开启）
     */
    private Integer open;
    /**
     * 支付方式标识
     */
    private String payType;

    /**
     * 支付商户号id
     */
    private String payId;

    /**
     * 支付商户秘钥
     */
    private String paySecret;

    /**
     * 证书路径
     */
    private String payCertUrl;

    /**
     * 支付应用id列表
     */
    private List<String> appIds;

    public void validate() {
        // A null flag or any value other than 0 or 1 throws IllegalArgumentException, so the
        // branch below sees only 0 or 1; open=2 fails here.
        Preconditions.checkArgument(open != null && (open == 0 || open == 1), "支付配置开关不能为空且只能是0或者1");
        if (open == 1) {
            Preconditions.checkArgument(StringUtils.isNotBlank(payId), "支付商户id不能为空");
            Preconditions.checkArgument(StringUtils.isNotBlank(paySecret), "支付商户秘钥不能为空");
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(appIds), "支付应用appId不能为空, 请先扫码授权绑定公众号");
        } else {
            // With payment off, a null id or secret becomes an empty string, and payCertUrl and
            // appIds are left untouched.
            if (payId == null) {
                payId = "";
            }
            if (paySecret == null) {
                paySecret = "";
            }
        }
    }
}
