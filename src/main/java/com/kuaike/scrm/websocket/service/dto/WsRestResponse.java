package com.kuaike.scrm.websocket.service.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The push gateway's answer: code 0 is success.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class WsRestResponse<T> {

    private int code;
    private String msg;
    private T body;
}
