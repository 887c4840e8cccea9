package cn.mirevo.scrm.chatgpt.dto.req;

import lombok.Data;

/**
 * chatGpt文字对话请求
 */
@Data
public class ChatGptTextReq {

    /**
     * 提问内容
     */
    private String text;
}
