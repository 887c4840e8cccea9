/*
 * Covers two jobs. matchContactsAndGroups has idTranslateService write a marker into a contact's
 * remark, reports that marker back with a digit id, and checks that the remark is restored and the
 * digit id is stored in both contact tables; it then matches a group by name and build time.
 * transcodeVoice uploads a generated WAV under an .amr name, converts it through VipFileService,
 * and checks the stored MP3 url and the bytes at that url. It also checks that a missing file and
 * junk bytes both fail.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.service.IdTranslateService;
import cn.mirevo.scrm.vip.service.VipFileService;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.HttpClientUtils;

import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * Job 11: matching WeChat Work contacts and groups to the devices' ids (the WeChat Work stand-in
 * keeps the remarks); job 12: transcoding a voice file (object storage on 127.0.0.1:18085).
 */
class VipIdAndVoiceTest extends VipTest {

    @Autowired
    private IdTranslateService idTranslateService;
    @Autowired
    private VipFileService vipFileService;
    /**
     * weworkApi is the base URL of the WeChat Work API the services call; remark() and appSecret()
     * call its /standin endpoints directly.
     */
    @Value("${wework.host}")
    private String weworkApi;
    /**
     * Joins the OSS endpoint and bucket into one base URL that objects are PUT under.
     */
    @Value("${aliyun.oss.endpoint}/${aliyun.oss.bucket}")
    private String storage;

    @Test
    void matchContactsAndGroups() throws Exception {
        String contact = "wm" + bizId;
        String digit = "d" + bizId;
        // The corp row stores the secret of an app created on the WeChat Work side, which the
        // service needs to edit the contact's remark there.
        jdbc.update("insert into wework_corp(corp_id, agent_id, secret) values (?, 1000002, ?)", corpId, appSecret());
        jdbc.update("insert into wework_contact(biz_id, corp_id, contact_id) values (?, ?, ?)", bizId, corpId, contact);
        jdbc.update("insert into wework_contact_relation(num, biz_id, corp_id, wework_user_id, contact_id, description) values (?, ?, ?, ?, ?, 'old')",
                String.valueOf(bizId), bizId, corpId, "uid" + userNum, contact);
        // addDescription appends "#wr" + bizId + "#" to the existing remark "old", which gives
        // "old#wrN#".
        idTranslateService.addDescription(corpId, "uid" + userNum, contact);
        assertEquals("old#wr" + bizId + "#", remark(contact));

        // The report carries only the digit id and the marked remark. From the marker,
        // matchVipContact finds the contact, restores the remark and records the digit id.
        com.kuaike.scrm.dal.vip.entity.VipWeworkContact reported = new com.kuaike.scrm.dal.vip.entity.VipWeworkContact();
        reported.setContactId(digit);
        reported.setDescription("old#wr" + bizId + "#");
        idTranslateService.matchVipContact(reported);
        // The remark is restored in the background, so this polls up to 50 × 100 ms for it to read
        // "old" again.
        for (int i = 0; i < 50 && !"old".equals(remark(contact)); i++) {
            Thread.sleep(100);
        }
        assertEquals("old", remark(contact));
        assertEquals(digit, jdbc.queryForObject("select wework_digit_id from vip_wework_contact_digit_id where contact_id = ?", String.class, contact));
        assertEquals(digit, jdbc.queryForObject("select wework_digit_id from wework_contact where contact_id = ?", String.class, contact));

        // Keeps only whole seconds, so the value written to build_room_time and v_create_time is
        // exactly the same time in both tables.
        Timestamp built = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
        jdbc.update("insert into wework_chat_room(biz_id, corp_id, wework_room_id, name, build_room_time) values (?, ?, ?, 'fans', ?)",
                bizId, corpId, "wr" + bizId, built);
        // Two reported rooms share that time: "R" is named 'fans' like the WeChat Work room, and
        // "S" is named 'other'. Only R is expected to match, and its digit id is written back to
        // wework_chat_room.
        jdbc.update("insert into vip_wework_report_chat_room(biz_id, chat_room_id, nickname, v_create_time) values (?, ?, 'fans', ?), (?, ?, 'other', ?)",
                bizId, "R" + bizId, built, bizId, "S" + bizId, built);
        assertEquals("R" + bizId, idTranslateService.matchChatRoomDigitId(bizId, corpId, "wr" + bizId));
        assertEquals("R" + bizId, jdbc.queryForObject("select wework_digit_id from wework_chat_room where wework_room_id = ?", String.class, "wr" + bizId));
        // A room id with no row matches nothing and returns null.
        assertNull(idTranslateService.matchChatRoomDigitId(bizId, corpId, "none" + bizId));
    }

    @Test
    void transcodeVoice() throws Exception {
        // The object gets an .amr name, but its bytes are the WAV that wav() builds.
        String url = storage + "/voice/v" + bizId + ".amr";
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).PUT(HttpRequest.BodyPublishers.ofByteArray(wav())).build(),
                HttpResponse.BodyHandlers.discarding());
        jdbc.update("insert into vip_wework_file(unique_id, corp_id, file_url) values (?, ?, ?)", "msg" + bizId, corpId, url);
        // A unique id with no vip_wework_file row raises BusinessException.
        assertThrows(BusinessException.class, () -> vipFileService.manualConvertAmr2Mp3(corpId, "none" + bizId));

        String mp3 = vipFileService.manualConvertAmr2Mp3(corpId, "msg" + bizId);
        assertEquals(mp3, jdbc.queryForObject("select transcode_file_url from vip_wework_file where unique_id = ?", String.class, "msg" + bizId));
        byte[] bytes = HttpClientUtils.download(mp3);
        // The download counts as MP3 when it is over 1000 bytes and starts either with an ID3 tag
        // or with a 0xFF frame-sync byte.
        assertTrue(bytes.length > 1000 && (new String(bytes, 0, 3).equals("ID3") || (bytes[0] & 0xff) == 0xff));

        // bytes that are no sound fail the conversion, and the file is marked so
        String junk = storage + "/voice/j" + bizId + ".amr";
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(junk)).PUT(HttpRequest.BodyPublishers.ofString("not a voice")).build(),
                HttpResponse.BodyHandlers.discarding());
        jdbc.update("insert into vip_wework_file(unique_id, corp_id, file_url) values (?, ?, ?)", "junk" + bizId, corpId, junk);
        assertThrows(BusinessException.class, () -> vipFileService.manualConvertAmr2Mp3(corpId, "junk" + bizId));
        // Status 2 on the junk row is the failure mark.
        assertEquals(2, jdbc.queryForObject("select status from vip_wework_file where unique_id = ?", Integer.class, "junk" + bizId));
    }

    /**
     * Reads the contact's current remark from the JSON "description" field. path().asText()
     * returns "" rather than throwing when the field is missing, so the polling loop keeps
     * waiting.
     */
    private String remark(String contact) throws Exception {
        return new ObjectMapper().readTree(new URL(weworkApi + "/standin/remark?corpid=" + corpId + "&userid=uid" + userNum
                + "&external_userid=" + contact)).path("description").asText();
    }

    /** One second of a 440 Hz tone: 8 kHz, 16-bit mono WAV. */
    private static byte[] wav() {
        // n = 8000 samples at 8000 Hz is one second of sound. The data is 8000 × 2 = 16000 bytes,
        // the buffer is 44 + 16000 = 16044 bytes, and the RIFF size field is 36 + 16000. The
        // header fields are PCM format 1, mono, 8000 Hz, a byte rate of 16000, a block align of 2
        // and 16 bits per sample.
        int n = 8000;
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n * 2).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(n * 2);
        for (int i = 0; i < n; i++) {
            // Sample i takes the phase 2π·440·i/8000 at an amplitude of 8000, well within the
            // 16-bit range.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        return b.array();
    }

    /** A corp admin creates the corp's own application and copies its secret. */
    private String appSecret() throws Exception {
        // Sends a bodiless POST and returns the "secret" field of the JSON reply.
        HttpRequest create = HttpRequest.newBuilder(URI.create(weworkApi + "/standin/app?corpid=" + corpId))
                .POST(HttpRequest.BodyPublishers.noBody()).build();
        return new ObjectMapper().readTree(HttpClient.newHttpClient().send(create, HttpResponse.BodyHandlers.ofString()).body())
                .get("secret").asText();
    }
}
