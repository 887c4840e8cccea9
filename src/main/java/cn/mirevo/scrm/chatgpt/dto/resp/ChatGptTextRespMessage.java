package cn.mirevo.scrm.chatgpt.dto.resp;

import lombok.Data;

/**
 * The message of a chat answer.
 */
@Data
public class ChatGptTextRespMessage {

    private String role;

    private String content;
}
