/*
 * Checks that keyword, any-message and on-subscribe auto-replies each send one text to a fan and
 * leave one stored message for it. The test first clears the reply tables and settings. It seeds a
 * staff user of business 51, binds a new official account to that business, and calls the operator
 * service with the account and the staff id before any reply is added. It then triggers the
 * replies in a fixed order and reads the custom messages back from the test server, expecting them
 * in that same order.
 */
package cn.mirevo.scrm.weixin.autoreply;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.autoreply.dto.req.AutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.dto.req.KeywordAutoReplyAddReq;
import cn.mirevo.scrm.weixin.autoreply.service.KeywordAutoReplyService;
import cn.mirevo.scrm.weixin.autoreply.service.RecvMsgAutoReplyService;
import cn.mirevo.scrm.weixin.autoreply.service.SubscribeAutoReplyService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;

import com.fasterxml.jackson.databind.JsonNode;
import com.kuaike.scrm.dal.permission.entity.User;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Auto-replies set up by staff and answered as the WeChat callback receiver would ask for them. */
class AutoReplyTest extends StandInTest {

    @Autowired
    private KeywordAutoReplyService keywordService;

    @Autowired
    private RecvMsgAutoReplyService recvMsgService;

    @Autowired
    private SubscribeAutoReplyService subscribeService;

    @Autowired
    private OperatorService operatorService;

    @Test
    void keywordDefaultAndSubscribeRepliesAnswerFans() throws Exception {
        // Rules and settings left by earlier tests would otherwise match the fan's text or change
        // the reply text, so these four tables start empty.
        for (String table : new String[] {"logic_auto_reply", "logic_auto_reply_official_account", "logic_auto_reply_word",
                "system_setting"}) {
            jdbc.update("delete from " + table);
        }
        User staff = seedUser(51L, "replier");
        login(staff);
        // The nanoTime suffix gives each run its own app id, so the messages read back at the end
        // belong only to this run.
        String appId = "wxreply" + System.nanoTime();
        officialAccessToken(appId);
        jdbc.update("update official_account set biz_id = 51, corp_id = 'corp51' where app_id = ?", appId);
        operatorService.modify(appId, 1, List.of(staff.getId()), staff.getId());

        keywordService.add(keyword(appId, 2, "价格", "每件99元", "多少钱?"));
        // With this setting true for business 51, the test expects the keyword reply to be the
        // question, a newline, then the message, as checked on the first sent text below.
        jdbc.update("insert into system_setting (biz_id, name, value) values (51, 'auto_reply_contains_question', 'true')");
        recvMsgService.add(reply(appId, "稍后回复您"));
        subscribeService.add(reply(appId, "欢迎关注"));
        // Match way 9 is refused with this message, while match way 2 above is accepted.
        assertThatThrownBy(() -> keywordService.add(keyword(appId, 9, "x", "y", null)))
                .isInstanceOf(IllegalArgumentException.class).hasMessage("不合法的匹配方式");

        String fan = "fan-" + System.nanoTime();
        // The text "请问价格" only contains the keyword "价格" and is answered. "你好" has no keyword, so
        // the keyword service returns false and the any-message reply answers it instead.
        assertThat(keywordService.onRecvMsg(appId, fan, "请问价格")).isTrue();
        assertThat(keywordService.onRecvMsg(appId, fan, "你好")).isFalse();
        assertThat(recvMsgService.onRecvMsg(appId, fan, "你好")).isTrue();
        assertThat(subscribeService.onSubscribe(appId, fan, System.currentTimeMillis())).isTrue();

        // Three custom texts are expected in trigger order (keyword, any-message, welcome), and
        // three stored messages for this fan.
        JsonNode sent = get("/standin/messages?appid=" + appId).get("custom");
        assertThat(sent).hasSize(3);
        assertThat(sent.get(0).path("text").path("content").asText()).isEqualTo("多少钱?\n每件99元");
        assertThat(sent.get(1).path("text").path("content").asText()).isEqualTo("稍后回复您");
        assertThat(sent.get(2).path("text").path("content").asText()).isEqualTo("欢迎关注");
        assertThat(jdbc.queryForObject("select count(*) from official_account_message where app_id = ? and open_id = ?",
                Integer.class, appId, fan)).isEqualTo(3);
    }

    /**
     * Builds a keyword rule of type 1, the same type the reply helper uses, with a caller-chosen
     * match way; question may be null, as in the refused case.
     */
    private static KeywordAutoReplyAddReq keyword(String appId, int matchWay, String word, String message, String question) {
        KeywordAutoReplyAddReq req = new KeywordAutoReplyAddReq();
        req.setAppId(appId);
        req.setType(1);
        req.setMessage(message);
        req.setMatchWay(matchWay);
        req.setKeyword(word);
        req.setQuestion(question);
        return req;
    }

    /**
     * Builds the plain reply request shared by the any-message and subscribe services, with only
     * the account, type 1 and the text set.
     */
    private static AutoReplyAddReq reply(String appId, String message) {
        AutoReplyAddReq req = new AutoReplyAddReq();
        req.setAppId(appId);
        req.setType(1);
        req.setMessage(message);
        return req;
    }
}
