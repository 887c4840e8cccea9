/*
 * Tokens and scopes an authorizer granted, as nested under authorization_info in the apiQueryAuth
 * and apiGetAuthorizerInfo answers; unknown keys are skipped.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 授权信息: the authorizer's tokens and the function scopes it granted
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthorizationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("authorizer_appid")
    private String authorizerAppId;

    @JsonProperty("authorizer_access_token")
    private String authorizerAccessToken;

    /**
     * Lifetime of authorizerAccessToken; a primitive long, so it reads as 0 when the key is
     * missing.
     */
    @JsonProperty("expires_in")
    private long expires;

    @JsonProperty("authorizer_refresh_token")
    private String authorizerRefreshToken;

    @JsonProperty("func_info")
    private List<FunctionInfo> funcInfo;
}
