package com.kuaike.scrm.chat.dto.message;

import lombok.Data;

/**
 * A page of a conversation's messages: the member, the conversation, the message to start from, which way and how many.
 */
@Data
public class MessageReqDto {

    private String weworkUserId;
    private String conversationId;
    private String msgId;
    private Boolean direction;
    private Integer count;
}
