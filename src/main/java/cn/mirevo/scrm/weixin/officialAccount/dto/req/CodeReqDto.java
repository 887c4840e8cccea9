/*
 * Carries an appId and a web-authorization code to be exchanged for an openId; callers run
 * validate first.
 */
package cn.mirevo.scrm.weixin.officialAccount.dto.req;

import com.google.common.base.Preconditions;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import lombok.Data;

/**
 * 网页授权code换取openId
 */
@Data
public class CodeReqDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    private String code;

    /**
     * Checks appId before code and throws Guava's IllegalArgumentException on the first one that
     * is null, empty or whitespace only.
     */
    public void validate() {
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId不能为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(code), "code不能为空");
    }
}
