/*
 * Runs the chat service inside the full application context: a real question must come back as
 * exactly one choice whose text equals its message content, with a total token count equal to
 * prompt plus completion tokens, while a blank question must end in a business exception that
 * carries the configured busy message.
 */
package cn.mirevo.scrm.chatgpt;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.chatgpt.dto.req.ChatGptTextReq;
import cn.mirevo.scrm.chatgpt.dto.resp.ChatGptTextResp;
import cn.mirevo.scrm.chatgpt.service.ChatGptService;

import com.kuaike.common.exception.BusinessException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ChatGptServiceTest {

    @Autowired
    private ChatGptService chatGptService;

    @Test
    void chatAnswerIsParsedIntoChoiceTextAndFailuresBecomeTheConfiguredMessage() {
        ChatGptTextReq req = new ChatGptTextReq();
        req.setText("课程怎么报名？");

        ChatGptTextResp resp = chatGptService.text(req);

        assertThat(resp.getChoices()).hasSize(1);
        // The test requires the choice text and the message content to hold the same answer, and
        // that answer must repeat the question.
        assertThat(resp.getChoices().get(0).getText()).contains("课程怎么报名？")
                .isEqualTo(resp.getChoices().get(0).getMessage().getContent());
        assertThat(resp.getUsage().getTotal_tokens()).isEqualTo(resp.getUsage().getPrompt_tokens()
                + resp.getUsage().getCompletion_tokens());

        // The same request object is reused; a single space is the input that makes the call fail.
        req.setText(" ");
        assertThatThrownBy(() -> chatGptService.text(req)).isInstanceOf(BusinessException.class)
                .hasMessage("系统繁忙，请稍后再试。");
    }
}
