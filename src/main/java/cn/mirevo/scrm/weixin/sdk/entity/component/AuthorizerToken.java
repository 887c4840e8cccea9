/*
 * Answer of ComponentAuthAPI.refreshAuthorizerToken: a new authorizer access token, its expires_in
 * lifetime in an int, and the refresh token to keep for the next refresh.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 授权方的接口调用令牌
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AuthorizerToken extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("authorizer_access_token")
    private String authorizerAccessToken;

    @JsonProperty("expires_in")
    private int expires;

    @JsonProperty("authorizer_refresh_token")
    private String authorizerRefreshToken;
}
