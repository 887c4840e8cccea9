/*
 * Tests the customer-service side of one account, on top of the account, staff member and cleared
 * tables that MessagingTest prepares. A fan first gets a client session from ClientSessionService,
 * then a servant session that hands the conversation to the staff member; serve builds both, and
 * every sending test calls it first. The tests cover session reuse, destruction and the 48-hour
 * expiry, a text that reaches the /standin/messages listing and is recorded once, the refusal for
 * a fan who unfollowed, and an image material that is uploaded and then pushed out on other
 * threads before the send completes.
 */
package cn.mirevo.scrm.weixin.message;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.enums.ServantType;
import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.SendCustomMsgReqDto;
import cn.mirevo.scrm.weixin.message.service.ClientSessionService;
import cn.mirevo.scrm.weixin.message.service.SendMessageService;
import cn.mirevo.scrm.weixin.message.service.ServantSessionService;

import com.fasterxml.jackson.databind.JsonNode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.utils.AliyunOssUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountClientSession;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountServantSession;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CustomerServiceTest extends MessagingTest {

    @Autowired
    private ClientSessionService clientSessionService;

    @Autowired
    private ServantSessionService servantSessionService;

    @Autowired
    private SendMessageService sendMessageService;

    /** A fan writes, a staff member takes the conversation: the sessions a custom message needs. */
    private OfficialAccountServantSession serve(String openId) {
        // The current time is passed as the fan's latest activity time.
        OfficialAccountClientSession client = clientSessionService.getOrCreate(openId, appId, System.currentTimeMillis());
        // 30 * 60 * 1000L is 1,800,000 ms, a thirty-minute HUMAN session held by the staff member;
        // the null argument is left unset.
        return servantSessionService.create(client.getId(), 30 * 60 * 1000L, ServantType.HUMAN, null, staff.getId());
    }

    @Test
    void clientSessionLastsFortyEightHoursAndServantSessionFollowsIt() {
        OfficialAccountClientSession first = clientSessionService.getOrCreate("fan-a", appId, System.currentTimeMillis());
        // A second call while the session is open returns the same id instead of making a new row.
        assertThat(clientSessionService.getOrCreate("fan-a", appId, System.currentTimeMillis()).getId()).isEqualTo(first.getId());
        assertThat(clientSessionService.isValid(first)).isTrue();

        servantSessionService.create(first.getId(), 30 * 60 * 1000L, ServantType.HUMAN, null, staff.getId());
        // The servant session makes the staff member the fan's current servant and gives exactly
        // one valid session for that pair.
        assertThat(servantSessionService.getCurrentServantId(appId, "fan-a")).isEqualTo(staff.getId());
        assertThat(servantSessionService.queryValidateSession(appId, "fan-a", staff.getId())).hasSize(1);

        // Destroying the client session also ends the servant session tied to it, so the query
        // comes back empty and the next getOrCreate starts a new id.
        clientSessionService.destroy(first.getId());
        assertThat(servantSessionService.queryValidateSession(appId, "fan-a", staff.getId())).isEmpty();
        OfficialAccountClientSession second = clientSessionService.getOrCreate("fan-a", appId, System.currentTimeMillis());
        assertThat(second.getId()).isNotEqualTo(first.getId());

        // the fan's last message is 49 hours old: the window is closed, a new session starts
        jdbc.update("update official_account_client_session set latest_time = now() - interval 49 hour where id = ?", second.getId());
        // With latest_time 49 hours back, queryByFansId returns null and getOrCreate opens a third
        // session.
        assertThat(clientSessionService.queryByFansId(appId, "fan-a")).isNull();
        assertThat(clientSessionService.getOrCreate("fan-a", appId, System.currentTimeMillis()).getId()).isNotEqualTo(second.getId());
    }

    @Test
    void sendsTextToAServedFanAndRecordsIt() throws Exception {
        // Subscribe 1 marks fan-b as following; refusesAFanWhoUnfollowed seeds 0 to get the
        // refusal.
        seedFan("fan-b", 1);
        serve("fan-b");
        SendCustomMsgReqDto req = new SendCustomMsgReqDto();
        req.setAppId(appId);
        req.setOpenId("fan-b");
        req.setUserId(staff.getId());
        req.setMsgType("text");
        req.setMsgData(MsgData.builder().content("您好，有什么可以帮您").build());

        // send returns the message as recorded, whose content must be the text that was asked for.
        ConvrMsg sent = sendMessageService.send(req);

        assertThat(sent.getMsgData().getContent()).isEqualTo("您好，有什么可以帮您");
        JsonNode custom = get("/standin/messages?appid=" + appId).get("custom");
        // One entry only, because MessagingTest empties the message tables and the listing is
        // filtered by this test's own appId.
        assertThat(custom).hasSize(1);
        assertThat(custom.get(0).get("touser").asText()).isEqualTo("fan-b");
        assertThat(custom.get(0).at("/text/content").asText()).isEqualTo("您好，有什么可以帮您");
        // Exactly one row for fan-b with send_type 1 shows the outgoing text was recorded once.
        assertThat(jdbc.queryForObject("select count(*) from official_account_message where open_id = 'fan-b' and send_type = 1",
                Integer.class)).isEqualTo(1);
    }

    @Test
    void refusesAFanWhoUnfollowed() {
        seedFan("fan-c", 0);
        serve("fan-c");
        SendCustomMsgReqDto req = new SendCustomMsgReqDto();
        req.setAppId(appId);
        req.setOpenId("fan-c");
        req.setUserId(staff.getId());
        req.setMsgType("text");
        req.setMsgData(MsgData.builder().content("hi").build());

        // The sessions exist just as in the passing test, so the subscribe flag of 0 is what makes
        // send throw with a message naming the unfollowed fan.
        assertThatThrownBy(() -> sendMessageService.send(req)).isInstanceOf(BusinessException.class)
                .hasMessageContaining("粉丝未关注");
    }

    @Test
    void sendsAnImageMaterialAfterPushingItToWeixin() throws Exception {
        seedFan("fan-d", 1);
        serve("fan-d");
        // An 8 by 8 RGB PNG is written to a temp file and uploaded under corp7; the URL returned
        // links the material row and its file row.
        File png = File.createTempFile("pic", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = AliyunOssUtils.uploadFile("corp7", png, "pic.png");
        jdbc.update("insert into official_material (biz_id, corp_id, pid, num, title, url, m_type, platform_type, update_time)"
                + " values (7, 'corp7', 0, 0, 'logo', ?, 'image', 2, now())", url);
        // The file row is keyed by the URL and MD5Utils.MD5Encode8 of it, and both rows sit under
        // business 7 and corp7 like the account.
        jdbc.update("insert into official_material_file (biz_id, corp_id, url, url_md5, file_format) values (7, 'corp7', ?, ?, 'png')",
                url, MD5Utils.MD5Encode8(url));
        Long materialId = jdbc.queryForObject("select id from official_material where url = ?", Long.class, url);
        SendCustomMsgReqDto req = new SendCustomMsgReqDto();
        req.setAppId(appId);
        req.setOpenId("fan-d");
        req.setUserId(staff.getId());
        req.setMaterialId(materialId);

        // sendMaterial hands back the message id straight away; pushing the image and sending it
        // run on other threads, so the test waits while the sync status reads PENDING.
        Long messageId = sendMessageService.sendMaterial(req);

        // await gives up after ten seconds without failing, so the assertion below is what fails
        // if the status never leaves PENDING.
        await(() -> !Integer.valueOf(MsgSyncStatus.PENDING.getValue()).equals(jdbc.queryForObject(
                "select sync_status from official_account_message where id = ?", Integer.class, messageId)));
        assertThat(jdbc.queryForObject("select sync_status from official_account_message where id = ?", Integer.class, messageId))
                .isEqualTo(MsgSyncStatus.SUCCESS.getValue());
        JsonNode image = get("/standin/messages?appid=" + appId).get("custom").get(0);
        String mediaId = image.at("/image/media_id").asText();
        // The media_id saved for the material must be the one the sent image message carried.
        assertThat(jdbc.queryForObject("select media_id from official_account_material where material_id = ?", String.class, materialId))
                .isEqualTo(mediaId);
        // The temp PNG is removed only when every assertion before it passed.
        Files.delete(png.toPath());
    }
}
