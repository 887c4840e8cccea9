package cn.mirevo.pay.business.dto.response;

import java.io.Serializable;

import lombok.Data;

/**
 * The pay centre's answer: success flag, message, the third party's message and the data.
 */
@Data
public class BaseResponse<T> implements Serializable {

    private boolean success;

    private String msg;

    private String thirdPartMsg;

    private T data;

    public static <T> BaseResponse<T> ok(T data) {
        BaseResponse<T> resp = new BaseResponse<>();
        resp.setSuccess(true);
        resp.setData(data);
        return resp;
    }

    public static <T> BaseResponse<T> fail(String msg) {
        BaseResponse<T> resp = new BaseResponse<>();
        resp.setMsg(msg);
        return resp;
    }
}
