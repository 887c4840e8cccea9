/*
 * WeChat Work member status codes with labels: 1 active, 2 disabled, 4 not activated, 5 left the
 * company; no constant uses 3.
 */
package com.kuaike.scrm.common.enums;

/**
 * A WeChat Work member's state, as WeChat Work numbers it.
 */
public enum WeworkActiveStatusEnum {
    ALREADY_ACTIVE(1, "已激活"),
    FORBIDDEN(2, "已禁用"),
    NOT_ACTIVE(4, "未激活"),
    QUIT(5, "已退出企业");

    private final int status;
    private final String desc;

    WeworkActiveStatusEnum(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Answers null for null and for any code not listed, 3 included.
     */
    public static WeworkActiveStatusEnum get(Integer status) {
        for (WeworkActiveStatusEnum it : values()) {
            if (status != null && it.status == status) {
                return it;
            }
        }
        return null;
    }
}
