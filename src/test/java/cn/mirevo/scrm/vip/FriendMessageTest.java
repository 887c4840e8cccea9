/*
 * Sends a contact's messages through the dispatcher and checks what the hosted account answers.
 * Before each test, the fixture sets up two overlapping keyword replies for "价格" and "价格表" plus a
 * reply added without a keyword, turns the rest period off and turns de-duplication on, then
 * refreshes the keyword cache. It checks single keyword matches, de-duplication, a numbered menu
 * when two keywords match, repeats detected by appInfo, and quoting of the sender's text. It also
 * checks messages that must get no answer at all.
 */
package cn.mirevo.scrm.vip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.mirevo.link.service.push.request.BatchPushMessageReq;
import cn.mirevo.link.service.push.request.SendTextReq;
import cn.mirevo.scrm.vip.dispatcher.WeworkMessageDispatcher;
import cn.mirevo.scrm.vip.handler.common.ReplyMsgSendHelper;
import cn.mirevo.scrm.vip.reply.service.WechatFriendKeywordReplyService;

import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 3: a contact writes to a hosted account, and the account answers as its replies say. */
class FriendMessageTest extends VipTest {

    @Autowired
    private WeworkMessageDispatcher dispatcher;
    @Autowired
    private WechatFriendKeywordReplyService replyService;

    /**
     * The contact id is built from bizId, so each business gets its own contact.
     */
    private final String contact = "c" + bizId;

    @BeforeEach
    void replies() {
        seedAccount();
        login();
        setting("systemRestEnabled", "false");
        setting("friendReplyDeduplicateEnabled", "true");
        replyService.add(ReplyConfigTest.reply(1, userNum, "价格", 2, "100元"));
        replyService.add(ReplyConfigTest.reply(1, userNum, "价格表", 2, "见附件"));
        replyService.add(ReplyConfigTest.reply(2, userNum, null, 0, "您好，请稍等"));
        // The cache is refreshed after the replies are added, so the dispatcher can match them.
        keywordCache.refresh();
    }

    /**
     * A text sent by the contact itself, in the conversation with that contact.
     */
    private WeworkMessage text(String content) {
        return message(0, contact, contact, 0, content);
    }

    /** The texts the account has pushed into the chat with this contact so far. */
    private List<String> sent(String to) {
        return link.pushedBy(robot).stream().filter(p -> to.equals(p.getTargetId()))
                .map(BatchPushMessageReq::getList).flatMap(List::stream)
                .map(m -> ((SendTextReq) m).getTextContent()).collect(Collectors.toList());
    }

    private List<String> sent() {
        return sent(contact);
    }

    @Test
    void keywordMenuAndDefaultReplies() {
        dispatcher.dispatch(text("请问价格多少"));
        // "请问价格多少" contains "价格" but not "价格表", so only one reply matches.
        assertEquals(List.of("100元"), sent());
        // within the de-duplication window a keyword, then a reply, is not sent twice to a contact
        dispatcher.dispatch(text("价格呢"));
        assertEquals(List.of("100元", "您好，请稍等"), sent());
        // "在吗" matches no keyword, and the reply without a keyword has already gone out in this
        // window, so nothing new is sent.
        dispatcher.dispatch(text("在吗"));
        assertEquals(2, sent().size());

        // two replies match: the contact gets a menu and picks from it
        setting("friendMultipleKeywordStrategy", "1");
        String other = "d" + bizId;
        WeworkMessage ask = message(0, other, other, 0, "发我价格表");
        dispatcher.dispatch(ask);
        dispatcher.dispatch(message(0, other, other, 0, "2"));
        // "发我价格表" contains both keywords, so a numbered menu goes out. The reply "2" picks the
        // second entry, "见附件".
        assertEquals(List.of("以下内容是否能够帮助到您？您可以回复数字选择：\n1. 价格?\n2. 价格表?", "见附件"), sent(other));
        // the same message reported by another account or instance (same appInfo) is handled once
        WeworkMessage again = message(0, other, other, 0, "价格");
        again.setAppInfo(ask.getAppInfo());
        dispatcher.dispatch(again);
        // The repeat is ignored, and the other contact still has only the two texts.
        assertEquals(2, sent(other).size());
    }

    @Test
    void defaultRepliesQuoteOnlyTheSendersOwnText() {
        // With quoting on, the reply is preceded by REF_FORMAT filled with the contact's nickname
        // and the contact's own text.
        setting("friendReplyContainsQuestion", "true");
        replyService.add(ReplyConfigTest.reply(3, userNum, null, 0, "收到图片"));
        String li = "l" + bizId;
        // Nicknames for both contacts, in the conversation with the hosted account.
        jdbc.update("insert into vip_wework_contact(biz_id, corp_id, wework_id, contact_id, nickname) values (?, ?, ?, ?, '王先生'), (?, ?, ?, ?, '小李')",
                bizId, "cd" + bizId, robot, contact, bizId, "cd" + bizId, robot, li);
        dispatcher.dispatch(text("你好"));
        assertEquals(List.of(String.format(ReplyMsgSendHelper.REF_FORMAT, "王先生", "你好") + "\n您好，请稍等"), sent());

        // A type 7 message with no text gets the reply added above, and nothing is quoted.
        dispatcher.dispatch(message(0, li, li, 7, null));
        assertEquals(List.of("收到图片"), sent(li));
    }

    @Test
    void messagesNotToAnswer() {
        WeworkMessage old = text("价格");
        // Sent 7300 seconds earlier, just over two hours.
        old.setSendTime(new Date(System.currentTimeMillis() - 7300_000L));
        // Written by the hosted account itself, not by the contact.
        WeworkMessage own = message(0, contact, robot, 0, "价格");
        WeworkMessage internal = text("价格");
        // An external flag of 0 marks the sender as internal.
        internal.setExternalFlag(0);
        WeworkMessage noAppInfo = text("价格");
        // The appInfo is blank.
        noAppInfo.setAppInfo(" ");
        for (WeworkMessage m : List.of(old, own, internal, noAppInfo)) {
            dispatcher.dispatch(m);
        }
        assertEquals(List.of(), sent());

        // A rest window spanning the whole day means that, once rest is enabled, every message
        // falls inside it.
        setting("minSystemRestTime", "00:00");
        setting("maxSystemRestTime", "23:59");
        jdbc.update("update system_setting set value = 'true' where biz_id = ? and name = 'systemRestEnabled'", bizId);
        dispatcher.dispatch(text("价格"));
        assertEquals(List.of(), sent());
    }
}
