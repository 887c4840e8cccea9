/*
 * Drives the push service with a batch of mixed messages and checks the send requests recorded on
 * link for the hosted account. It then feeds stored chat messages, whose payloads are protobuf
 * records encoded as Base64, through the converter and checks the maps the pages read. Both tests
 * take the per-test business id, hosted account id and seed rows from VipTest.
 */
package cn.mirevo.scrm.vip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.service.push.request.BaseSendReq;
import cn.mirevo.link.service.push.request.SendAtReq;
import cn.mirevo.link.service.push.request.SendFileReq;
import cn.mirevo.link.service.push.request.SendImgReq;
import cn.mirevo.link.service.push.request.SendLinkCardReq;
import cn.mirevo.link.service.push.request.SendVoiceReq;
import cn.mirevo.scrm.vip.service.PushMsgService;
import cn.mirevo.scrm.vip.service.impl.MessageConvertSupport;
import cn.mirevo.scrm.weworkmessage.model.pb.IdSystemTipsMessage;
import cn.mirevo.scrm.weworkmessage.model.pb.IdTips;
import cn.mirevo.scrm.weworkmessage.model.pb.PersonalCard;
import cn.mirevo.scrm.weworkmessage.model.pb.VideoMessage;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.kuaike.scrm.common.dto.TalkerMessageRespDto;
import com.kuaike.scrm.common.dto.jsmsg.FileDto;
import com.kuaike.scrm.common.dto.jsmsg.JsNewsDto;
import com.kuaike.scrm.common.dto.jsmsg.UniformMsgDto;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 5: messages pushed into a hosted account's chat, and a chat's messages read back for the pages. */
class PushMessageTest extends VipTest {

    @Autowired
    private PushMsgService pushMsgService;
    @Autowired
    private MessageConvertSupport convertSupport;

    /**
     * Builds a message of the given type whose file part is always present, even for text. The
     * extra url is the url plus ".mp3", so a null url gives "null.mp3", and the voice length is
     * fixed at 3.
     */
    private static UniformMsgDto msg(int type, String content, String fileName, String url) {
        UniformMsgDto m = new UniformMsgDto();
        m.setMsgType(type);
        m.setContent(content);
        FileDto file = new FileDto();
        file.setFileName(fileName);
        file.setFileUrl(url);
        file.setExtraUrl(url + ".mp3");
        file.setVoiceTime(3);
        m.setFile(file);
        return m;
    }

    @Test
    void pushIntoGroupWithMentions() {
        JsNewsDto news = new JsNewsDto();
        news.setLink("http://example.test/a");
        news.setTitle("新品");
        // A type-5 message carries only its news part; the title set here is what the link card
        // request is expected to show.
        UniformMsgDto card = msg(5, null, null, null);
        card.setNews(news);
        // Seven messages go in and six results are expected. Each sent request lines up with the
        // message at the same index, and the trailing type-6 message yields none. The upper-case
        // "a.PNG" is still expected to go out as an image, and "b.pdf" as a file titled by its
        // name.
        List<UniformMsgDto> messages = List.of(msg(1, "大家好", null, null), msg(7, null, "a.PNG", "http://f/a.PNG"),
                msg(7, null, "b.pdf", "http://f/b.pdf"), msg(3, null, null, "http://f/v"), card,
                msg(7, null, "c.jpg", "http://f/c.jpg"), msg(6, null, null, null));
        // The hosted account's own id is in the list, yet the mention is expected to carry only
        // "m1".
        List<String> at = new ArrayList<>(List.of(robot, "m1"));

        BaseResponse<List<BaseResponse>> resp = pushMsgService.push(robot, bizId, "cd", "g1", 1, at, messages);
        assertEquals(0L, resp.getCode());
        assertEquals(6, resp.getData().size());
        assertNotNull(resp.getData().get(0).getRequestId());
        List<BaseSendReq> sent = link.pushedBy(robot).get(0).getList();
        SendAtReq mention = (SendAtReq) sent.get(0);
        assertEquals(List.of("m1"), mention.getAtIds());
        assertEquals("大家好", mention.getTextContent());
        assertEquals("http://f/a.PNG", ((SendImgReq) sent.get(1)).getImgUrl());
        assertEquals("b.pdf", ((SendFileReq) sent.get(2)).getTitle());
        assertEquals("http://f/v.mp3", ((SendVoiceReq) sent.get(3)).getVoiceUrl());
        assertEquals("新品", ((SendLinkCardReq) sent.get(4)).getTitle());
        assertEquals("http://f/c.jpg", ((SendImgReq) sent.get(5)).getImgUrl());

        // A batch holding only the type-6 message has nothing to send and is expected to come back
        // with code 400.
        BaseResponse<List<BaseResponse>> none = pushMsgService.push(robot, bizId, "cd", "g1", 0, null, List.of(msg(6, null, null, null)));
        assertEquals(400L, none.getCode());
    }

    /**
     * Wraps a payload as a received message in the contact chat c1, sent by c1. A null payload
     * stores a string that is not Base64, so its content cannot be decoded.
     */
    private WeworkMessage received(int contentType, MessageLite payload) {
        WeworkMessage m = message(0, "c1", "c1", contentType, null);
        m.setCorpId(corpId);
        m.setContentBase64(payload == null ? "not base64!" : Base64.getEncoder().encodeToString(payload.toByteArray()));
        return m;
    }

    @SuppressWarnings("unchecked")
    @Test
    void chatMessagesForThePages() {
        seedAccount();
        // The contact row gives both a nickname and a remark; the remark is what the sender name
        // is expected to show.
        jdbc.update("insert into vip_wework_contact(biz_id, wework_id, contact_id, nickname, remark) values (?, ?, 'c1', '小王', '王先生')", bizId, robot);
        // The quoted message is stored under request id "q" plus the business id and sent by the
        // hosted account. The quote is therefore expected to report the member number that account
        // belongs to.
        jdbc.update("insert into vip_wework_message(request_id, corp_id, sender_id, send_time, content_type, content) values ('q" + bizId
                + "', ?, ?, now(), 0, '原话')", corpId, robot);
        WeworkMessage quoting = received(0, null);
        quoting.setContent("回复你");
        quoting.setQuoteMsgRequestId("q" + bizId);
        VideoMessage video = VideoMessage.newBuilder().setSize(2048).setVideoDuration(9).setMd5(ByteString.copyFromUtf8("md5v")).build();
        PersonalCard card = PersonalCard.newBuilder().setVid(42).setCorpId(7).setName(ByteString.copyFromUtf8("张三"))
                .setAvatarUrl(ByteString.copyFromUtf8("http://a/1")).build();
        IdSystemTipsMessage tips = IdSystemTipsMessage.newBuilder()
                .addTips(IdTips.newBuilder().setTips(ByteString.copyFromUtf8("你已添加了")).build())
                .addTips(IdTips.newBuilder().setTips(ByteString.copyFromUtf8("张三")).build()).build();

        // Five inputs map to five outputs in order: quoted text, video, personal card, system tips
        // and an undecodable type 8.
        List<TalkerMessageRespDto> list = convertSupport.convertMessageList(bizId, robot, userNum, "c1",
                List.of(quoting, received(5, video), received(41, card), received(1037, tips), received(8, null)));

        assertEquals("王先生", list.get(0).getSenderName());
        assertEquals("原话", ((Map<String, Object>) list.get(0).getQuoteMsgRespDto().getMessage().get("text")).get("content"));
        assertEquals(userNum, list.get(0).getQuoteMsgRespDto().getSendNum());
        Map<String, Object> v = (Map<String, Object>) list.get(1).getMessage().get("video");
        // Video size, duration and md5 are expected under fileSize, playLength and md5sum, with
        // the numbers kept as numbers.
        assertEquals(List.of(2048, 9, "md5v"), List.of(v.get("fileSize"), v.get("playLength"), v.get("md5sum")));
        Map<String, Object> c = (Map<String, Object>) list.get(2).getMessage().get("card");
        // The card's numeric vid 42 and corp id 7 are expected as the strings "42" and "7".
        assertEquals(List.of("42", "7", "张三"), List.of(c.get("userId"), c.get("corpId"), c.get("name")));
        // Tip fragments are joined in order with no separator.
        assertEquals("你已添加了张三", ((Map<String, Object>) list.get(3).getMessage().get("text")).get("content"));
        // A payload that cannot be decoded falls back to a fixed text message.
        assertEquals("[消息暂不支持]", ((Map<String, Object>) list.get(4).getMessage().get("text")).get("content"));
    }
}
