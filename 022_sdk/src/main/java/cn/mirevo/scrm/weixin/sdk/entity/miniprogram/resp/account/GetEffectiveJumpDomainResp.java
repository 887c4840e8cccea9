package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp.account;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 小程序授权给第三方平台的业务域名
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GetEffectiveJumpDomainResp extends ErrorCode {

    /**
     * 小程序管理后台，业务域名内设置的域名
     */
    @JsonProperty("mp_webviewdomain")
    private List<String> mpWebViewDomain;

    /**
     * 第三方平台指定的业务域名
     */
    @JsonProperty("third_webviewdomain")
    private List<String> thirdWebViewDomain;

    /**
     * 上次第三方平台新 set 的业务域名
     */
    @JsonProperty("direct_webviewdomain")
    private List<String> directWebViewDomain;

    /**
     * 最终生效的业务域名
     */
    @JsonProperty("effective_webviewdomain")
    private List<String> effectiveWebViewDomain;
}
