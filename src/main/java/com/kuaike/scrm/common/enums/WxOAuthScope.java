package com.kuaike.scrm.common.enums;

/**
 * 网页授权scope
 */
public enum WxOAuthScope {
    SNSAPI_USERINFO("snsapi_userinfo"),
    SNSAPI_PRIVATEINFO("snsapi_privateinfo");

    private final String value;

    WxOAuthScope(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
