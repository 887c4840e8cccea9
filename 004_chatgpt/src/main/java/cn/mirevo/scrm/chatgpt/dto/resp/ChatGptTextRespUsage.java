/*
 * Holds the token counts a chat reply reports, split into prompt, completion and total; Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package cn.mirevo.scrm.chatgpt.dto.resp;

import com.fasterxml.jackson.annotation.JsonAlias;

import lombok.Data;

@Data
public class ChatGptTextRespUsage {

    /**
     * 提示词消耗的token
     */
    @JsonAlias(value = "")
    private Integer prompt_tokens;

    /**
     * 回答消耗的token
     */
    @JsonAlias(value = "")
    private Integer completion_tokens;

    /**
     * 总token
     */
    @JsonAlias(value = "")
    private Integer total_tokens;

}
