package cn.mirevo.scrm.chatgpt.dto.resp;

import lombok.Data;

/**
 * One answer: the text (completion protocol) or the message (chat protocol).
 */
@Data
public class ChatGptTextRespChoice {

    private Integer index;

    private String text;

    private ChatGptTextRespMessage message;

    private String finish_reason;
}
