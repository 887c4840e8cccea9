/*
 * Sends replies to one fan through OfficialAccountReplyService, then checks what the platform
 * endpoint received and what the message table recorded. Two text replies go through
 * saveMsgAndSend2Fans, one with no content and one with content. A text material row then goes
 * through saveMatMsgAndSend2Fans, which sends the material's content. Only the filled text and the
 * material are expected to arrive, in the order they were sent.
 */
package cn.mirevo.scrm.weixin.message;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.StandInTest;
import cn.mirevo.scrm.weixin.autoreply.dto.CommonMessageRespDto;
import cn.mirevo.scrm.weixin.message.service.OfficialAccountReplyService;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Replies sent to a fan: a text the caller gives, and the material a menu button names. */
class ReplySendTest extends StandInTest {

    @Autowired
    private OfficialAccountReplyService replyService;

    @Test
    void sendsAndRecordsRepliesToAFan() throws Exception {
        String appId = "wxsend" + System.nanoTime();
        officialAccessToken(appId);
        // Setting biz_id 71 and corp 'corp71' lets the material inserted below, which carries the
        // same pair, belong to this account.
        jdbc.update("update official_account set biz_id = 71, corp_id = 'corp71' where app_id = ?", appId);

        CommonMessageRespDto blank = new CommonMessageRespDto();
        blank.setType(1);
        replyService.saveMsgAndSend2Fans(blank, appId, "fan-send", 1);
        CommonMessageRespDto text = new CommonMessageRespDto();
        text.setType(1);
        text.setContent("已收到您的报名");
        replyService.saveMsgAndSend2Fans(text, appId, "fan-send", 1);

        jdbc.update("insert into official_material (biz_id, corp_id, title, content, platform_type, m_type) "
                + "values (71, 'corp71', '营业时间', '每天9点到18点', 3, 'text')");
        // max(id) is taken to be the row just inserted.
        Long materialId = jdbc.queryForObject("select max(id) from official_material", Long.class);
        replyService.saveMatMsgAndSend2Fans(materialId, appId, "fan-send", 1);

        JsonNode custom = get("/standin/messages?appid=" + appId).get("custom");
        // Two custom messages arrive, not three, because the blank reply sent first produces none.
        assertThat(custom).hasSize(2);
        assertThat(custom.get(0).path("text").path("content").asText()).isEqualTo("已收到您的报名");
        assertThat(custom.get(1).path("text").path("content").asText()).isEqualTo("每天9点到18点");
        assertThat(jdbc.queryForList("select from_user_id from official_account_message where app_id = ? order by id",
                Long.class, appId)).hasSize(2).first().isEqualTo(-1L);
    }
}
