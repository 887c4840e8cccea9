/*
 * Checks that a fan's question is answered with one custom message, that whitespace-only text is
 * declined, and that setting "ChatGPT.weixin.reply.enable" to false for the business stops further
 * answers. The answer arrives after onRecvMsg has returned true, so the test polls the custom
 * messages of the test server until one appears.
 */
package cn.mirevo.scrm.weixin.autoreply;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.autoreply.service.ChatGptAutoReplyService;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** A fan's message answered by the chat-completion server, unless the business turned it off. */
class ChatGptAutoReplyTest extends StandInTest {

    @Autowired
    private ChatGptAutoReplyService chatGptAutoReplyService;

    @Test
    void answersAFanWhenTheSettingAllowsIt() throws Exception {
        jdbc.update("delete from system_setting");
        String appId = "wxgpt" + System.nanoTime();
        officialAccessToken(appId);
        jdbc.update("update official_account set biz_id = 61, corp_id = 'corp61' where app_id = ?", appId);

        // A single space returns false, so blank text never goes on for an answer.
        assertThat(chatGptAutoReplyService.onRecvMsg(appId, "fan-gpt", " ")).isFalse();
        assertThat(chatGptAutoReplyService.onRecvMsg(appId, "fan-gpt", "课程怎么报名？")).isTrue();
        JsonNode custom = null;
        // Polls at most 100 times with 100 ms between tries, about ten seconds, and stops as soon
        // as the custom list is not empty.
        for (int i = 0; i < 100 && (custom == null || custom.isEmpty()); i++) {
            Thread.sleep(100);
            custom = get("/standin/messages?appid=" + appId).get("custom");
        }
        assertThat(custom).hasSize(1);
        String answer = custom.get(0).path("text").path("content").asText();
        // The answer must contain the question and have no leading or trailing whitespace.
        assertThat(answer).contains("课程怎么报名？").isEqualTo(answer.trim());

        // With the setting false, onRecvMsg returns false. The 500 ms wait leaves time for any
        // late send, and the count must still be one.
        jdbc.update("insert into system_setting (biz_id, name, value) values (61, 'ChatGPT.weixin.reply.enable', 'false')");
        assertThat(chatGptAutoReplyService.onRecvMsg(appId, "fan-gpt", "还有别的课吗")).isFalse();
        Thread.sleep(500);
        assertThat(get("/standin/messages?appid=" + appId).get("custom")).hasSize(1);
    }
}
