package cn.mirevo.scrm.weixin.sdk.exception;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import lombok.Getter;

/**
 * A WeChat answer whose errcode is not 0.
 */
@Getter
public class WeixinException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Integer errorCode;

    private final String errorMsg;

    public WeixinException(Integer errorCode, String errorMsg) {
        super("errcode=" + errorCode + ", errmsg=" + errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * True when the answer carries no errcode or errcode 0; otherwise throws with the answer's
     * errcode and errmsg. An empty answer is a failure too.
     */
    public static boolean isSuccess(ErrorCode result) {
        if (result == null) {
            throw new WeixinException(-1, "empty response");
        }
        if (result.getErrCode() != null && result.getErrCode() != 0) {
            throw new WeixinException(result.getErrCode(), result.getErrMsg());
        }
        return true;
    }
}
