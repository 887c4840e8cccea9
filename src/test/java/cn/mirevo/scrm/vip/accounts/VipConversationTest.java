/*
 * Runs a hosted account's chat through the message service: sending to a contact, paging its
 * history, looking up the contact, loading and revoking a sent message, and clearing old callback
 * rows. A second test reads a group's detail from seeded report, member, alias and label rows.
 * History rows are written straight to the tables after the send, and the request id the send
 * returns ties them together.
 */
package cn.mirevo.scrm.vip.accounts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.scrm.vip.VipTest;
import cn.mirevo.scrm.vip.dto.ChatRoomDetailParam;
import cn.mirevo.scrm.vip.dto.ContactDetailReq;
import cn.mirevo.scrm.vip.dto.VipWeworkMsgReq;
import cn.mirevo.scrm.vip.dto.VipWeworkSendMsgBatchReq;
import cn.mirevo.scrm.vip.dto.WechatChatRoomDetailRespDto;
import cn.mirevo.scrm.vip.dto.req.SyncLoadReq;
import cn.mirevo.scrm.vip.dto.req.VipRevokeMsgReq;
import cn.mirevo.scrm.vip.service.VipChatroomService;
import cn.mirevo.scrm.vip.service.VipWeworkMessageService;

import com.kuaike.scrm.common.dto.MessageListRespDto;
import com.kuaike.scrm.common.dto.jsmsg.UniformMsgDto;

import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 9: a hosted account's conversations and messages; job 10: its groups. */
class VipConversationTest extends VipTest {

    @Autowired
    private VipWeworkMessageService messageService;
    @Autowired
    private VipChatroomService chatroomService;

    @Test
    void sendHistoryDetailLoadRevokeAndClear() {
        login();
        seedAccount();
        // The friend is addressed by its digit id, "d" plus the business id.
        String friend = "d" + bizId;
        VipWeworkSendMsgBatchReq send = new VipWeworkSendMsgBatchReq();
        send.setWeworkId(robot);
        send.setTalkerId(friend);
        send.setTalkerType(2);
        UniformMsgDto text = new UniformMsgDto();
        text.setMsgType(1);
        text.setContent("你好");
        send.setMessageList(List.of(text));
        // Talker type 2 is rejected. Type 0 is accepted and returns one request id per message.
        assertThrows(IllegalArgumentException.class, () -> messageService.sendMessageBatch(send));
        send.setTalkerType(0);
        String requestId = messageService.sendMessageBatch(send).get(0);

        // Writes three messages from the friend at 0, 1 and 2 minutes ago. The newest reuses the
        // sent request id, so the load and revoke below find it.
        for (int i = 0; i < 3; i++) {
            jdbc.update("insert into vip_wework_message(request_id, corp_id, wework_id, con_type, con_id, sender_id, send_time, content_type, content)"
                    + " values (?, ?, ?, 0, ?, ?, now() - interval ? minute, 2, ?)", i == 0 ? requestId : "m" + i + bizId,
                    "cd" + bizId, robot, friend, friend, i, "text " + i);
        }
        VipWeworkMsgReq history = new VipWeworkMsgReq();
        history.setWeworkUserId(userNum);
        // A conversation id is the account id and the talker id joined by "$$". A count of 2 is
        // expected to give two of the three messages.
        history.setConversationId(robot + "$$" + friend);
        history.setCount(2);
        MessageListRespDto page = messageService.messageList(history);
        assertEquals(friend, page.getTalkerId());
        assertEquals(2, page.getTalkerMsgList().size());

        // The contact's digit id is the friend id, and its relation is held by the member's user
        // id. The lookup by member number and talker is therefore expected to give "wm" plus the
        // business id.
        jdbc.update("insert into wework_contact(biz_id, corp_id, contact_id, name, wework_digit_id) values (?, ?, ?, 'Li', ?)",
                bizId, corpId, "wm" + bizId, friend);
        jdbc.update("insert into wework_contact_relation(corp_id, wework_user_id, contact_id, description) values (?, ?, ?, 'vip')",
                corpId, "uid" + userNum, "wm" + bizId);
        ContactDetailReq contact = new ContactDetailReq();
        contact.setWeworkUserId(userNum);
        contact.setTalkerId(friend);
        assertEquals("wm" + bizId, messageService.contactDetail(contact).getContactId());

        SyncLoadReq load = new SyncLoadReq();
        load.setWeworkId(robot);
        load.setMsgRequestId(requestId);
        assertNotNull(messageService.syncLoad(load));
        VipRevokeMsgReq revoke = new VipRevokeMsgReq();
        revoke.setWeworkUserId(userNum);
        revoke.setMsgRequestId(requestId);
        revoke.setSendTime(new Date());
        revoke.setTalkerId(friend);
        revoke.setTalkerType(0);
        assertNotNull(messageService.revokeMsg(revoke));
        // Revoking is expected both to be recorded on link and to set the stored message's revoke
        // flag.
        assertTrue(link.isRevoked(requestId));
        assertEquals(1, jdbc.queryForObject("select is_revoke from vip_wework_message where request_id = ?", Integer.class, requestId));

        // Writes two rows 15 days old, with status 1 and 2, and one new row; after clearing, two
        // rows are expected to remain.
        jdbc.update("insert into vip_merchant_callback_talk_msg(biz_id, status, create_time) values (?, 1, now() - interval 15 day),"
                + " (?, 2, now() - interval 15 day), (?, 1, now())", bizId, bizId, bizId);
        messageService.clearRecord();
        assertEquals(2, jdbc.queryForObject("select count(*) from vip_merchant_callback_talk_msg where biz_id = ?", Integer.class, bizId));
    }

    @Test
    void chatRoomDetail() {
        login();
        seedAccount();
        String room = "room" + bizId;
        // The member list is separated by semicolons and names the account and one member, both of
        // which are also in the relation table.
        jdbc.update("insert into vip_wework_report_chat_room(biz_id, wework_id, corp_id, chat_room_id, nickname, owner, member_list) values (?, ?, ?, ?, 'fans', ?, ?)",
                bizId, robot, "cd" + bizId, room, robot, robot + ";m1" + bizId);
        jdbc.update("insert into vip_wework_chat_room_relation(chat_room_id, member_id) values (?, ?), (?, ?)", room, robot, room, "m1" + bizId);
        jdbc.update("insert into vip_wework_alias_info(wework_id, nickname) values (?, 'Wang')", "m1" + bizId);
        jdbc.update("insert into vip_wework_label(label_id, name) values (?, 'vip')", "l" + bizId);
        jdbc.update("insert into vip_wework_chat_room_label_relation(biz_id, corp_id, chat_room_id, label_id) values (?, ?, ?, ?)",
                bizId, "cd" + bizId, room, "l" + bizId);
        ChatRoomDetailParam param = new ChatRoomDetailParam();
        param.setWeworkId(robot);
        param.setChatRoomId(room);
        WechatChatRoomDetailRespDto detail = chatroomService.getVipChatRoomDetail(param);
        assertEquals("fans", detail.getChatRoomNickName());
        assertEquals(2, detail.getMemberList().size());
        assertEquals("vip", detail.getChatRoomTagList().get(0).getGroupName());
        // An unknown room id is expected to give null rather than an error.
        param.setChatRoomId("none" + bizId);
        assertEquals(null, chatroomService.getVipChatRoomDetail(param));
    }
}
