package com.kuaike.scrm.websocket.service.dto;

import lombok.Data;

/**
 * A message pushed to a user's browser: command and content.
 */
@Data
public class WebSocketMessageDto {

    private Integer cmd;
    private Object content;
}
