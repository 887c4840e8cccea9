/*
 * Carries a business's payment switch, merchant credentials, certificate path and app ids between
 * callers and the pay config service. validate() requires id, secret and at least one appId when
 * the switch is 1, and turns null id and secret into empty strings when it is 0. The secret is
 * left out of the generated toString, so logging the object does not print it.
 */
package cn.mirevo.scrm.payconfig.dto;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.List;

import lombok.Data;
import lombok.ToString;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Data
public class PayConfigDto implements Serializable {
    /**
     * 0:关闭 1:打开
     */
    private Integer open;

    /**
     * 支付类型
     */
    private String payType;

    /**
     * 商户id
     */
    private String payId;

    /**
     * 商户秘钥
     */
    @ToString.Exclude
    private String paySecret;

    /**
     * 微信支付证书路径
     */
    private String payCertUrl;

    /**
     * 应用appId列表
     */
    private List<String> appIds;

    public void validate() {
        Preconditions.checkArgument(open != null && (open == 0 || open == 1), "支付配置开关不能为空且只能是0或者1");
        if (open == 1) {
            Preconditions.checkArgument(StringUtils.isNotBlank(payId), "支付商户id不能为空");
            Preconditions.checkArgument(StringUtils.isNotBlank(paySecret), "支付商户秘钥不能为空");
            Preconditions.checkArgument(CollectionUtils.isNotEmpty(appIds), "支付应用appId不能为空, 请先扫码授权绑定公众号");
        }else {
            // Empty strings let setConfig call equals on payId and paySecret for a closed config
            // without a NullPointerException.
            if(payId==null){
                payId="";
            }
            if(paySecret==null){
                paySecret="";
            }
        }
    }
}
