/*
 * Answer of ComponentAuthAPI.componentAccessToken: the component_access_token that the other
 * ComponentAuthAPI requests put into their URLs, with its expires_in lifetime as a long.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 第三方平台 component_access_token
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AccessToken extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("component_access_token")
    private String componentAccessToken;

    @JsonProperty("expires_in")
    private long expires;
}
