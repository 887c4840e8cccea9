/*
 * Enumerates the shared error codes. Each has a fixed int code and a Chinese message, which
 * BusinessException uses as its default text.
 */
package com.kuaike.common.errorcode;

/**
 * Error codes shared by the services.
 */
public enum CommonErrorCode {
    SYSTEM_ERROR(1, "系统错误"),
    PARAM_ERROR(2, "参数错误"),
    BUSINESS_ERROR(3, "业务错误");

    private final int errorCode;

    private final String errorMsg;

    CommonErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
