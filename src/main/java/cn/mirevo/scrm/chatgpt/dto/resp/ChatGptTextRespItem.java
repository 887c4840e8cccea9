package cn.mirevo.scrm.chatgpt.dto.resp;

import lombok.Data;

/**
 * The text of one answer.
 */
@Data
public class ChatGptTextRespItem {

    private String text;
}
