package cn.mirevo.scrm.chatgpt.dto.resp;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * One answer: the text (completion protocol) or the message (chat protocol).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ChatGptTextRespChoice extends ChatGptTextRespItem {

    private Integer index;

    private ChatGptTextRespMessage message;

    private String finish_reason;
}
