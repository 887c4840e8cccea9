package com.kuaike.scrm.common.enums;

/**
 * The scope of a WeChat Work web OAuth2 authorisation.
 */
public enum WxOAuthScope {
    SNSAPI_BASE("snsapi_base"),
    SNSAPI_PRIVATEINFO("snsapi_privateinfo");

    private final String value;

    WxOAuthScope(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
