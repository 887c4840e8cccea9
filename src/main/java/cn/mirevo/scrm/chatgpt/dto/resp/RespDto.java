package cn.mirevo.scrm.chatgpt.dto.resp;

import lombok.Data;

/**
 * Envelope of a chat answer: an HTTP-like code, a message and the answer's JSON as data.
 */
@Data
public class RespDto {

    private Integer code;

    private String message;

    private String data;

    public boolean success() {
        return code != null && code == 200;
    }
}
