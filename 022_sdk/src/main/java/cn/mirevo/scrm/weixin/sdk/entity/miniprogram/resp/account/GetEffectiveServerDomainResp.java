package cn.mirevo.scrm.weixin.sdk.entity.miniprogram.resp.account;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.miniprogram.dto.account.DomainDto;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 小程序授权给第三方平台的服务器域名
 */
@Data
@EqualsAndHashCode(callSuper = false)
public class GetEffectiveServerDomainResp extends ErrorCode {

    /**
     * 小程序管理后台中，开发设置中已经配置的域名。
     */
    @JsonProperty("mp_domain")
    private DomainDto mpDomain;

    /**
     * 第三方平台指定的域名。
     */
    @JsonProperty("third_domain")
    private DomainDto thirdDomain;

    /**
     * 上次第三方平台新 set 的域名。
     */
    @JsonProperty("direct_domain")
    private DomainDto directDomain;

    /**
     * 最终生效的域名。
     */
    @JsonProperty("effective_domain")
    private DomainDto effectiveDomain;
}
