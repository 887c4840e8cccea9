package com.kuaike.scrm.websocket.service.dto;

import lombok.Data;

/**
 * A push to the browser sessions of one user account.
 */
@Data
public class WsPushReq {

    private String account;
    private WebSocketMessageDto message;
}
