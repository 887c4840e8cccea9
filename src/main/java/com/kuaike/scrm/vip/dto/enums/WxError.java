package com.kuaike.scrm.vip.dto.enums;

/**
 * WeChat's own error codes that reach an operation's result, with a readable reason.
 */
public enum WxError {
    SYSTEM_BUSY(-1, "系统繁忙，请稍后再试"),
    INVALID_CREDENTIAL(40001, "凭证无效"),
    FREQUENCY_LIMITED(45009, "接口调用超过限制"),
    USER_NOT_EXIST(46004, "用户不存在");

    private final int code;
    private final String reason;

    WxError(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    /** The reason for a code; empty when the code is not known. */
    public static String getReasonStr(int code) {
        for (WxError it : values()) {
            if (it.code == code) {
                return it.reason;
            }
        }
        return "";
    }
}
