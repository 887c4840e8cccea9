/*
 * Declares the single text-chat operation, which takes a request DTO and returns the parsed reply.
 */
package cn.mirevo.scrm.chatgpt.service;

import cn.mirevo.scrm.chatgpt.dto.req.ChatGptTextReq;
import cn.mirevo.scrm.chatgpt.dto.resp.ChatGptTextResp;

public interface ChatGptService {

    /**
     * chatGpt文字对话
     */
    ChatGptTextResp text(ChatGptTextReq params);
}
