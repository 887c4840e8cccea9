/*
 * Answer of ComponentAuthAPI.apiGetAuthorizerInfo: errcode/errmsg plus the account details and the
 * authorisation info, each null when its object is absent.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 授权方的帐号基本信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AuthorizerInfoResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("authorizer_info")
    private AuthorizerInfo authorizerInfo;

    @JsonProperty("authorization_info")
    private AuthorizationInfo authorizationInfo;
}
