package cn.mirevo.wework.sdk.exception;

import lombok.Getter;

/**
 * An answer of the WeChat Work (and JS-SDK ticket) API whose errcode is not 0.
 */
@Getter
public class WeworkException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Integer errorCode;

    private final String errorMsg;

    public WeworkException(Integer errorCode, String errorMsg) {
        super("errcode=" + errorCode + ", errmsg=" + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
