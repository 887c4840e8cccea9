package com.kuaike.common.exception;

import com.kuaike.common.errorcode.CommonErrorCode;

/**
 * A failure the caller is told about, with its error code and message.
 */
public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final CommonErrorCode errorCode;

    public BusinessException(CommonErrorCode errorCode) {
        this(errorCode, errorCode.getErrorMsg());
    }

    public BusinessException(CommonErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CommonErrorCode getErrorCode() {
        return errorCode;
    }
}
