package cn.mirevo.wework.sdk.entity;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * WeChat Work access token (gettoken): the token and its lifetime in seconds.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AccessToken extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("expires_in")
    private int expires;
}
