package cn.mirevo.link.common_dto.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The device platform's report of an operation it finished (or an event of an account): the
 * request id it answered with, its code, the body and WeChat's own error if it gave one.
 */
@Data
public class OpBaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String requestId;
    private int code;
    private String msg;
    private String body;
    private WxErr wxErr;

    @Data
    public static class WxErr implements Serializable {

        private static final long serialVersionUID = 1L;

        private int errCode;
        private String errMsg;
    }
}
