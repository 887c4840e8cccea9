/*
 * Sends the configured fallback auto-reply to a friend, chosen by the kind of incoming message:
 * default text, image, video, voice or file. Each public method fixes one FriendMsgReplyType and
 * hands it to reply. reply reads the current ReplyContext, loads the matching VipAutoReply row,
 * wraps it in a CachedReplyMsg and passes it to ReplyMsgSendHelper.sendFriendMsg. A false result
 * means nothing was sent: no reply is configured, it is disabled, its message is blank, or the
 * send failed.
 */
package cn.mirevo.scrm.vip.handler.biz;

import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;
import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.handler.common.ReplyMsgSendHelper;
import cn.mirevo.scrm.vip.reply.enums.FriendMsgReplyType;

import com.kuaike.scrm.common.utils.SHA1Utils;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReply;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyMapper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FriendDefaultReplyHandler {

    private static final Logger log = LoggerFactory.getLogger(FriendDefaultReplyHandler.class);

    @Autowired
    private VipAutoReplyMapper vipAutoReplyMapper;

    @Autowired
    private ReplyMsgSendHelper replyMsgSendHelper;

    public boolean defaultReply() {
        return reply(FriendMsgReplyType.DEFAULT);
    }

    public boolean recvImage() {
        return reply(FriendMsgReplyType.IMAGE);
    }

    public boolean recvVideo() {
        return reply(FriendMsgReplyType.VIDEO);
    }

    public boolean recvVoice() {
        return reply(FriendMsgReplyType.VOICE);
    }

    public boolean recvFile() {
        return reply(FriendMsgReplyType.FILE);
    }

    private boolean reply(FriendMsgReplyType msgType) {
        ReplyContext ctx = ReplyContextUtil.get();
        log.info("default reply on msgType={}, requestId={}", msgType, ctx.getRequestId());
        String weworkId = ctx.getWeworkId();
        String text = ctx.getPureMsg();
        Long bizId = ctx.getBizId();
        VipAutoReply reply = vipAutoReplyMapper.selectFriendDefaultReply(weworkId, bizId, msgType.getDesc());
        if (reply == null) {
            return false;
        }
        // A null enabled flag counts as disabled, so only a non-zero value lets the reply through.
        if (reply.getEnabled() == null || reply.getEnabled() == 0) {
            log.info("Auto reply is disabled for businessCustomerId={}, wechatId={}", bizId, weworkId);
            return false;
        }
        String message = reply.getMessage();
        if (StringUtils.isBlank(message)) {
            log.warn("Auto reply message is blank, replyId={}", reply.getId());
            return false;
        }
        CachedReplyMsg dto = new CachedReplyMsg();
        dto.setReplyId(reply.getId());
        dto.setMsg(reply.getMessage());
        // A stored digest wins; otherwise the SHA-1 of the message text is used, so the same
        // message always yields the same dedup digest.
        if (StringUtils.isNotBlank(reply.getDigest())) {
            dto.setDigest(reply.getDigest());
        } else {
            dto.setDigest(SHA1Utils.digest(reply.getMessage()));
        }
        // Keyword is null, so sendFriendMsg deduplicates on this digest; the incoming text is
        // passed as the question for the optional quoted-reference prefix.
        return replyMsgSendHelper.sendFriendMsg(text, null, dto);
    }

}
