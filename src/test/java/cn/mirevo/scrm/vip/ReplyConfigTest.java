/*
 * Exercises the keyword reply service as a logged-in member: adding, listing by reply type, moving
 * a default reply between types, duplicate checks, edits, disabling and deleting. It then checks
 * the refusals when the app is not open or the input is invalid, and finally the per-business
 * reply settings with their defaults. Each test's business id is fresh, so lists and settings see
 * only rows that test wrote.
 */
package cn.mirevo.scrm.vip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.mirevo.scrm.vip.reply.dto.AutoReplyMessageDto;
import cn.mirevo.scrm.vip.reply.dto.AutoReplyWordDto;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyCheckReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyIdReqDto;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyListReq;
import cn.mirevo.scrm.vip.reply.dto.req.FriendKeywordReplyReq;
import cn.mirevo.scrm.vip.reply.dto.req.ReplyEnabledReq;
import cn.mirevo.scrm.vip.reply.dto.resp.FriendKeywordReplyDetailResp;
import cn.mirevo.scrm.vip.reply.enums.MultipleKeywordStrategy;
import cn.mirevo.scrm.vip.reply.service.CommonReplyService;
import cn.mirevo.scrm.vip.reply.service.ReplySettingService;
import cn.mirevo.scrm.vip.reply.service.WechatFriendKeywordReplyService;

import com.kuaike.common.exception.BusinessException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Job 2: a member of a business sets up keyword and default replies for its hosted account. */
class ReplyConfigTest extends VipTest {

    @Autowired
    private WechatFriendKeywordReplyService replyService;
    @Autowired
    private CommonReplyService commonReplyService;
    @Autowired
    private ReplySettingService settings;

    /**
     * Builds a reply of type rtype for one account number with a single text message. The keyword
     * is set only when word is non-null, because default replies carry none. The request text is
     * the word plus "?", so a null word gives "null?".
     */
    static FriendKeywordReplyReq reply(int rtype, String num, String word, int type, String text) {
        FriendKeywordReplyReq req = new FriendKeywordReplyReq();
        req.setRtype(rtype);
        req.setWeworkIds(List.of(num));
        req.setRequest(word + "?");
        if (word != null) {
            AutoReplyWordDto keyword = new AutoReplyWordDto();
            keyword.setWord(word);
            keyword.setType(type);
            req.setKeyword(keyword);
        }
        AutoReplyMessageDto msg = new AutoReplyMessageDto();
        msg.setMsgType(1);
        msg.setContent(text);
        req.setReplyMessage(List.of(msg));
        return req;
    }

    /**
     * A null rtype leaves the list unfiltered by type.
     */
    private List<FriendKeywordReplyDetailResp> list(Integer rtype) {
        FriendKeywordReplyListReq req = new FriendKeywordReplyListReq();
        req.setRtype(rtype);
        return replyService.list(req);
    }

    @Test
    void keywordAndDefaultReplies() {
        seedAccount();
        login();
        // Adds two keyword replies, one exact and one with two fuzzy words, and one type-3 default
        // reply.
        replyService.add(reply(1, userNum, "你好", 1, "您好"));
        replyService.add(reply(1, userNum, "价格,价钱", 2, "100元"));
        replyService.add(reply(3, userNum, null, 0, "收到图片"));

        List<FriendKeywordReplyDetailResp> keywords = list(1);
        assertEquals(2, keywords.size());
        FriendKeywordReplyDetailResp hello = keywords.stream().filter(r -> "你好".equals(r.getKeyword().getWord())).findFirst().get();
        // The apply scope is expected to list the account by its member number.
        assertEquals(userNum, hello.getApplyScopeList().get(0).getId());
        assertEquals("您好", hello.getReplyMessage().get(0).getContent());
        FriendKeywordReplyDetailResp image = list(3).get(0);
        assertEquals(3, image.getRtype());
        assertEquals("收到图片", image.getReplyMessage().get(0).getContent());
        // a default reply moved to another message type is listed under the new one
        FriendKeywordReplyReq video = reply(4, userNum, null, 0, "收到视频");
        video.setId(image.getId());
        replyService.modify(video);
        assertTrue(list(3).isEmpty());
        assertEquals("收到视频", list(4).get(0).getReplyMessage().get(0).getContent());

        // check is expected to be true while the exact keyword is already taken for the account.
        // It turns false once the id of the reply holding that keyword is given, because a reply
        // does not clash with itself.
        FriendKeywordReplyCheckReq check = new FriendKeywordReplyCheckReq();
        check.setRtype(1);
        check.setType(1);
        check.setKeyword("你好");
        check.setWeworkIds(List.of(userNum));
        assertTrue(replyService.check(check));
        check.setId(hello.getId());
        assertFalse(replyService.check(check));

        // the same exact keyword again takes the account over from the older reply
        replyService.add(reply(1, userNum, "你好", 1, "你好呀"));
        // Contents are sorted so the assertion does not depend on list order; the older "您好" reply
        // no longer shows under type 1.
        assertEquals(List.of("100元", "你好呀"), list(1).stream()
                .map(r -> r.getReplyMessage().get(0).getContent()).sorted().toList());

        // Narrows the fuzzy keyword from "价格,价钱" to "价格". The reply is found by its prefix because
        // its word changes here.
        FriendKeywordReplyReq modify = reply(1, userNum, "价格", 2, "99元");
        long priceId = list(1).stream().filter(r -> r.getKeyword().getWord().startsWith("价格")).findFirst().get().getId();
        modify.setId(priceId);
        replyService.modify(modify);
        FriendKeywordReplyIdReqDto id = new FriendKeywordReplyIdReqDto();
        id.setId(priceId);
        assertEquals("价格", replyService.detail(id).getKeyword().getWord());

        ReplyEnabledReq off = new ReplyEnabledReq();
        off.setId(priceId);
        off.setEnabled(0);
        off.setOperatorId(1L);
        // The enabled flag is read back from the table rather than through the list.
        commonReplyService.updateEnabled(off);
        assertEquals(0, jdbc.queryForObject("select enabled from vip_auto_reply where id = ?", Integer.class, priceId));
        // After the price reply is deleted, only the newer exact reply remains.
        replyService.delete(id);
        assertEquals(1, list(1).size());
    }

    @Test
    void refusedWithoutTheMarketingAppOrAValidKeyword() {
        // Seeds without the app binding, so the first add is refused with the business message.
        seedAccount(bizId, robot, userNum);
        login();
        BusinessException closed = assertThrows(BusinessException.class, () -> replyService.add(reply(1, userNum, "你好", 1, "您好")));
        assertEquals("当前商家未开通营销宝", closed.getMessage());
        jdbc.update("insert into app_bindings(biz_id, app_code, is_open) values (?, 'yingxiaobao', 1)", bizId);
        // A comma list with a blank word is rejected, and so is an account number the business
        // does not have.
        assertThrows(IllegalArgumentException.class, () -> replyService.add(reply(1, userNum, "价格, ", 2, "100元")));
        assertThrows(BusinessException.class, () -> replyService.add(reply(1, "nobody", "价格", 2, "100元")));
        // None of the adds went through, so nothing is listed for this business.
        assertTrue(list(null).isEmpty());
    }

    @Test
    void settingsPerBusiness() {
        // With no setting rows, the strategy defaults to REPLY_NEAREST_ONE and deduplication is
        // off.
        assertEquals(MultipleKeywordStrategy.REPLY_NEAREST_ONE, settings.getFriendMultipleKeywordStrategy(bizId));
        assertFalse(settings.getFriendReplyDeduplicateEnabled(bizId));
        setting("friendMultipleKeywordStrategy", "1");
        setting("friendReplyDeduplicateEnabled", "true");
        setting("friendReplyDeduplicateTime", "120");
        setting("minSystemRestTime", "00:00");
        setting("maxSystemRestTime", "23:59");
        // The stored "1" selects REPLY_OPTION.
        assertEquals(MultipleKeywordStrategy.REPLY_OPTION, settings.getFriendMultipleKeywordStrategy(bizId));
        assertTrue(settings.getFriendReplyDeduplicateEnabled(bizId));
        assertEquals(120, settings.getFriendReplyDeduplicateTime(bizId));
        // A rest window from 00:00 to 23:59 counts as rest time until systemRestEnabled is set to
        // "0", which turns the rest check off.
        assertTrue(settings.isRestTime(bizId));
        setting("systemRestEnabled", "0");
        assertFalse(settings.isRestTime(bizId));
    }
}
