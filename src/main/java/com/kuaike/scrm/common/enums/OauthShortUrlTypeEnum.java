/*
 * Types of OAuth short link, each with a stored Integer value and a label; the only type is the
 * merchant wrap link, with value 1.
 */
package com.kuaike.scrm.common.enums;

/**
 * 授权短链类型
 */
public enum OauthShortUrlTypeEnum {
    MERCHANT_WRAP_URL(1, "商家包装链接");

    private final Integer value;

    private final String desc;

    OauthShortUrlTypeEnum(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public Integer getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
