/*
 * Tests reading and searching one fan's conversation, and transcoding a voice file. message writes
 * a text row straight through MessageService.record with msgId and servantSessionId of -1 and a
 * JSON-encoded MsgData. The rows are then read back with getList, which is polled until all three
 * show, and are searched by keyword, counted per fan and reduced to one latest message per fan.
 * The voice test writes a two-second WAV and expects setVoiceTranscodeInfo to turn it into an MP3,
 * fill in its format, duration and URL, and store it where an HTTP GET can fetch it.
 */
package cn.mirevo.scrm.weixin.message;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mirevo.scrm.weixin.enums.MsgSendType;
import cn.mirevo.scrm.weixin.enums.MsgSyncStatus;
import cn.mirevo.scrm.weixin.enums.ServantType;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.message.dto.ConvrMsg;
import cn.mirevo.scrm.weixin.message.dto.FansTalkSimpleDto;
import cn.mirevo.scrm.weixin.message.dto.MsgData;
import cn.mirevo.scrm.weixin.message.dto.req.ConversationMsgsReq;
import cn.mirevo.scrm.weixin.message.dto.req.TalkHistorySearchReq;
import cn.mirevo.scrm.weixin.message.service.ClientSessionService;
import cn.mirevo.scrm.weixin.message.service.MessageService;
import cn.mirevo.scrm.weixin.message.service.ServantSessionService;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansLatestMsgDto;

import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MessageHistoryTest extends MessagingTest {

    @Autowired
    private MessageService messageService;

    @Autowired
    private ClientSessionService clientSessionService;

    @Autowired
    private ServantSessionService servantSessionService;

    /**
     * Received messages carry userId -1 and sent ones the staff member's id; the content is
     * MsgData serialised to JSON, which getList turns back into getMsgData.
     */
    private void message(String openId, MsgSendType type, String text) {
        OfficialAccountMessage m = new OfficialAccountMessage();
        m.setBizId(7L);
        m.setAppId(appId);
        m.setOpenId(openId);
        m.setUserId(type == MsgSendType.RECV ? -1L : staff.getId());
        m.setMsgId(-1L);
        m.setServantSessionId(-1L);
        m.setMsgType("text");
        m.setSendType(type.getValue());
        m.setSyncStatus(MsgSyncStatus.SUCCESS.getValue());
        m.setContent(JacksonUtil.obj2Str(MsgData.builder().content(text).build()));
        m.setCreateTime(new Date());
        messageService.record(m);
    }

    @Test
    void readsAndSearchesAFansMessages() throws Exception {
        seedFan("fan-h", 1);
        // getOrCreate takes a null time here; the 60000L servant session lasts one minute.
        servantSessionService.create(clientSessionService.getOrCreate("fan-h", appId, null).getId(), 60000L,
                ServantType.HUMAN, null, staff.getId());
        // Adds a SERVICE_PERSONNEL row for the staff member, next to the MANAGER row MessagingTest
        // inserts.
        jdbc.update("insert into official_account_operator (app_id, user_id, user_identity, biz_id) values (?, ?, ?, 7)",
                appId, staff.getId(), UserIdentity.SERVICE_PERSONNEL.getValue());
        message("fan-h", MsgSendType.RECV, "请问优惠券怎么用");
        message("fan-h", MsgSendType.SEND, "优惠券在结算时自动抵扣");
        message("fan-h", MsgSendType.RECV, "好的谢谢");
        ConversationMsgsReq latest = new ConversationMsgsReq();
        latest.setAppId(appId);
        latest.setOpenId("fan-h");
        // Waits until all three recorded messages can be read back; getList returns them oldest
        // first, as the next assertion requires.
        await(() -> messageService.getList(latest).size() == 3);

        List<ConvrMsg> page = messageService.getList(latest);
        assertThat(page).extracting(m -> m.getMsgData().getContent())
                .containsExactly("请问优惠券怎么用", "优惠券在结算时自动抵扣", "好的谢谢");
        // The nick name comes from the fan row, seeded as nick- plus the openId.
        assertThat(page.get(0).getNickName()).isEqualTo("nick-fan-h");

        TalkHistorySearchReq search = new TalkHistorySearchReq();
        search.setAppId(appId);
        search.setOpenId("fan-h");
        search.setUserId(staff.getId());
        search.setQuery("优惠券");
        // Two of the three messages contain the query, one from each side of the conversation.
        assertThat(messageService.searchTalkHistoryList(search)).hasSize(2);

        List<FansTalkSimpleDto> fans = messageService.searchFansTalkHistory(appId, staff.getId(), "优惠券", 10);
        assertThat(fans).hasSize(1);
        assertThat(fans.get(0).getOpenId()).isEqualTo("fan-h");
        // matchCount counts the matching messages of the fan, the same two.
        assertThat(fans.get(0).getMatchCount()).isEqualTo(2);

        AppIdOpenIdDto fan = new AppIdOpenIdDto();
        fan.setAppId(appId);
        fan.setOpenId("fan-h");
        List<FansLatestMsgDto> conversations = messageService.queryFansLatestMsg(staff.getId(), Collections.singleton(fan));
        assertThat(conversations).hasSize(1);
        assertThat(conversations.get(0).getContent().getContent()).isEqualTo("优惠券在结算时自动抵扣");
    }

    @Test
    void transcodesAVoiceMessageAndStoresIt() throws Exception {
        File wav = File.createTempFile("voice", ".wav");
        // 8000 samples a second at 2 bytes each for 2 seconds gives 32,000 bytes, that is 16,000
        // samples.
        byte[] pcm = new byte[8000 * 2 * 2];
        for (int i = 0; i < pcm.length / 2; i++) {
            // A 440 Hz sine at amplitude 8000, inside the signed 16-bit range.
            short v = (short) (Math.sin(i * 2 * Math.PI * 440 / 8000) * 8000);
            // Low byte first, then the high byte, matching the little-endian format declared
            // below.
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        // 8 kHz, 16-bit, mono, signed, little-endian; the frame length is pcm.length / 2 because
        // each frame is one 2-byte sample.
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length / 2),
                AudioFileFormat.Type.WAVE, wav);
        MsgData voice = MsgData.builder().mediaId("media-1").build();

        messageService.setVoiceTranscodeInfo(appId, wav, voice);

        assertThat(voice.getFormat()).isEqualTo("mp3");
        // 16,000 frames at 8000 a second give the expected duration of 2.
        assertThat(voice.getDuration()).isEqualTo(2L);
        // The URL must lie under the scrm path for this appId and end in .mp3.
        assertThat(voice.getMediaUrl()).startsWith("http://127.0.0.1:18085/scrm/" + appId + "/").endsWith(".mp3");
        HttpResponse<byte[]> stored = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create(voice.getMediaUrl())).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertThat(stored.statusCode()).isEqualTo(200);
        // More than 1000 bytes shows an encoded file was stored, not an empty object.
        assertThat(stored.body().length).isGreaterThan(1000);
    }
}
