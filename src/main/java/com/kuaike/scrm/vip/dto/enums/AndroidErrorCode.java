/*
 * Maps device result codes to their meaning, each constant carrying its numeric code and a Chinese
 * description.
 */
package com.kuaike.scrm.vip.dto.enums;

/**
 * The codes the device (the phone running a hosted account) answers an operation with.
 */
public enum AndroidErrorCode {
    SUCCESS(0, "成功"),
    NOT_FRIEND(13, "对方不是好友"),
    PHONE_NOT_EXIST(101, "手机号不存在"),
    ADD_TOO_OFTEN(102, "添加好友过于频繁"),
    USER_REFUSED(103, "对方拒绝添加"),
    ACCOUNT_LIMITED(104, "账号被限制");

    private final int value;
    private final String desc;

    AndroidErrorCode(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear scan over the six constants; a code not listed, e.g. 1, returns null, which callers
     * must handle.
     */
    public static AndroidErrorCode getByCode(int code) {
        for (AndroidErrorCode it : values()) {
            if (it.value == code) {
                return it;
            }
        }
        return null;
    }
}
