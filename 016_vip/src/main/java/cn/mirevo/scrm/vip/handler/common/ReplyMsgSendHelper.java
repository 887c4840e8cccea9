/*
 * Sends auto-replies to a friend through PushMsgService, either one configured reply or a menu of
 * several candidates, and records each send with MsgDigestHelper so repeats within the dedup
 * window are skipped. sendFriendMsg parses the stored reply as a JSON list of messages and may
 * prefix a quote of the friend's question. sendFriendOption sends the menu as one text message and
 * caches the candidates so a later numeric answer can pick one. Both return true when a send
 * succeeded or was skipped as a duplicate.
 */
package cn.mirevo.scrm.vip.handler.common;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;
import cn.mirevo.scrm.vip.cache.service.ReplyOptionCacheService;
import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.reply.dto.AutoReplyMessageDto;
import cn.mirevo.scrm.vip.reply.service.ReplySettingService;
import cn.mirevo.scrm.vip.service.PushMsgService;

import com.google.common.base.Objects;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.enums.JsMsgType;
import com.kuaike.scrm.common.utils.SHA1Utils;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkContactMapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReplyMsgSendHelper {

    private static final Logger log = LoggerFactory.getLogger(ReplyMsgSendHelper.class);

    /**
     * Example: nickname "n1" and question "price?" give "「 n1: price? 」" followed by a newline and
     * a dashed separator line.
     */
    public static final String REF_FORMAT = "「 %s: %s 」\n- - - - - - - - - - - - - - -";

    @Autowired
    private MsgDigestHelper msgDigestHelper;
    @Autowired
    private ReplyOptionCacheService replyOptionCacheService;
    @Autowired
    private PushMsgService pushMsgService;
    @Autowired
    private ReplySettingService settingService;
    @Autowired
    private VipWeworkContactMapper weworkContactMapper;

    public boolean sendFriendOption(String text, List<CachedReplyMsg> matched) {
        log.info("send reply options with matched reply={}", matched);
        ReplyContext ctx = ReplyContextUtil.get();
        Long bizId = ctx.getBizId();
        String weworkId = ctx.getWeworkId();
        String senderId = ctx.getSenderId();
        String content = replyOptionCacheService.buildOptions("以下内容是否能够帮助到您？您可以回复数字选择：", matched);
        // The digest is over the full menu text, so the same set of candidates is offered only
        // once per window.
        String digest = SHA1Utils.digest(content);
        // 清理或检查询问缓存
        if (msgDigestHelper.isCached(digest)) {
            return true;
        }
        // Earlier options are cleared before the send, so a failed send also leaves no stale menu
        // to answer.
        replyOptionCacheService.clearCache(bizId, weworkId, senderId);
        // 发送消息
        try {
            AutoReplyMessageDto message = new AutoReplyMessageDto();
            message.setMsgType(JsMsgType.TEXT.getValue());
            message.setContent(content);
            BaseResponse<List<BaseResponse>> flag = pushMsgService.push(weworkId,
                    bizId,
                    ctx.getCorpDigitId(),
                    ctx.getConId(),
                    0,
                    null,
                    Collections.singletonList(message));
            // A null response or a non-zero code is a failure; the option cache and digest are
            // then left unwritten.
            if (flag == null || flag.getCode() != 0) {
                log.error("send message failed, requestId={}, message={}", ctx.getRequestId(), content);
                return false;
            }
        } catch (Exception e) {
            log.error("send message failed, requestId={}, message={}", ctx.getRequestId(), content, e);
            return false;
        }
        // Options are cached only after a successful push, under the same key ReplyOptionHandler
        // looks up, with the original text kept so the later reply can quote it.
        String redisKey = replyOptionCacheService.getReplyOptionKey(bizId, weworkId, senderId);
        replyOptionCacheService.cache(redisKey, weworkId, bizId, text, matched);
        msgDigestHelper.cache(digest);
        return true;
    }

    public boolean sendFriendMsg(String question, String keyword, CachedReplyMsg cachedReplyMsg) {
        ReplyContext ctx = ReplyContextUtil.get();
        Long bizId = ctx.getBizId();
        String weworkId = ctx.getWeworkId();
        // When a keyword is given it is the dedup key instead of the reply digest, matching
        // KeywordReplyHelper's check of cached words.
        String digest = keyword;
        if (digest == null) {
            digest = cachedReplyMsg.getDigest();
        }
        if (msgDigestHelper.isCached(digest)) {
            return true;
        }

        String replyMessage = cachedReplyMsg.getMsg();
        List<AutoReplyMessageDto> replyMsgList;

        try {
            // The stored reply is a JSON array of AutoReplyMessageDto; an empty array or a parse
            // error sends nothing.
            replyMsgList = JacksonUtil.str2List(replyMessage, AutoReplyMessageDto.class);
            if (CollectionUtils.isEmpty(replyMsgList)) {
                log.warn("No reply message found: result={}", replyMessage);
                return false;
            }
        } catch (IOException e) {
            log.error("Failed parsing replyMessage, message={}", replyMessage, e);
            return false;
        }

        boolean isReferText = settingService.isReferFriendText(bizId);
        if (isReferText) {
            // No quote is added when the question is blank or the contact can't be found.
            String ref = buildFriendRefText(question);
            if (StringUtils.isNotBlank(ref)) {
                addReferText(ref, replyMsgList);
            }
        }

        BaseResponse<List<BaseResponse>> flag = pushMsgService.push(weworkId,
                bizId,
                ctx.getCorpDigitId(),
                ctx.getConId(),
                0,
                null,
                replyMsgList);
        // The dedup entry is written before the push result is checked, so it is recorded whatever
        // the outcome.
        msgDigestHelper.cache(digest);
        if (flag != null && flag.getCode() == 0) {
            return true;
        }
        log.error("send message failed, requestId={}, message={}", ctx.getRequestId(), replyMessage);
        return false;
    }

    private String buildFriendRefText(String question) {
        if (StringUtils.isBlank(question)) {
            return null;
        }
        ReplyContext ctx = ReplyContextUtil.get();
        VipWeworkContact contact = weworkContactMapper.getContact(ctx.getWeworkId(), ctx.getSenderId(),
                ctx.getCorpDigitId(), ctx.getBizId());
        if (contact == null) {
            log.warn("Wework contact not found, weworkId={}, senderId={}", ctx.getWeworkId(), ctx.getSenderId());
            return null;
        }
        String nickname;
        // The contact's remark takes precedence over the nickname when it is not blank.
        if (StringUtils.isNotBlank(contact.getRemark())) {
            nickname = contact.getRemark();
        } else {
            nickname = contact.getNickname();
        }
        return String.format(REF_FORMAT, nickname, question);
    }

    /**
     * Expects a non-empty list, which sendFriendMsg guarantees by returning early on an empty one.
     */
    private void addReferText(String refText, List<AutoReplyMessageDto> replyMsgList) {
        // 将引用的文本作为一条文本消息发送
        // 或者放到第一条消息的内容中，如果第一条消息是文本类型的话
        AutoReplyMessageDto firstMsg = replyMsgList.get(0);
        // A leading text message absorbs the quote on its first line; otherwise a separate text
        // message with seq 0 is inserted in front.
        if (Objects.equal(firstMsg.getMsgType(), JsMsgType.TEXT.getValue())) {
            firstMsg.setContent(refText + "\n" + firstMsg.getContent());
        } else {
            AutoReplyMessageDto msg = new AutoReplyMessageDto();
            msg.setMsgType(JsMsgType.TEXT.getValue());
            msg.setContent(refText);
            msg.setSeq(0);
            replyMsgList.add(0, msg);
        }
    }

}
