/*
 * Jackson target for a pre-authorization code answer: the code and its expires_in lifetime, on top
 * of the fields ErrorCode adds.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 预授权码
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PreAuthCode extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("pre_auth_code")
    private String preAuthCode;

    /**
     * A primitive long, so an absent expires_in reads as 0.
     */
    @JsonProperty("expires_in")
    private long expires;
}
