/*
 * Result of a text chat: its id and model, the answer choices and a usage record.
 */
package cn.mirevo.scrm.chatgpt.dto.resp;

import java.util.List;

import lombok.Data;

/**
 * chatGpt文字对话结果
 */
@Data
public class ChatGptTextResp {

    private String id;

    private String model;

    /**
     * 回答，通常只有一个
     */
    private List<ChatGptTextRespChoice> choices;

    private ChatGptTextRespUsage usage;
}
