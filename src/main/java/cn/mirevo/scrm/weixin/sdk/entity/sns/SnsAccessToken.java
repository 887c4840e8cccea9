/*
 * Web-authorization token answer: access and refresh tokens, lifetime, openid, scope and unionid,
 * each mapped from WeChat's snake_case or lowercase key.
 */
package cn.mirevo.scrm.weixin.sdk.entity.sns;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 网页授权access_token
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SnsAccessToken extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("access_token")
    private String accessToken;

    /**
     * Primitive int, so a missing expires_in reads as 0.
     */
    @JsonProperty("expires_in")
    private int expires;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("openid")
    private String openId;

    @JsonProperty("scope")
    private String scope;

    /**
     * Null whenever the answer carries no unionid.
     */
    @JsonProperty("unionid")
    private String unionId;
}
