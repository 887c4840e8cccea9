/*
 * Answer of ComponentAuthAPI.apiQueryAuth: errcode/errmsg from ErrorCode plus the
 * authorization_info object, read into AuthorizationInfo and null when the answer lacks it.
 */
package cn.mirevo.scrm.weixin.sdk.entity.component;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 使用授权码获取的授权信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AuthInfoResp extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("authorization_info")
    private AuthorizationInfo authorizationInfo;
}
