/*
 * Handles one-to-one messages after the top-level dispatcher has filled the reply context.
 * dispatch adds four gates, all read from that context: blacklist, robot peer, rest time and the
 * message lock. Only then does it hand off to the content-type hooks. Text goes through reply
 * settings, keyword replies and the default reply in that order, and the first handler that
 * returns true ends the chain. Media hooks try a type-specific reply first and fall back to the
 * default reply. Types not overridden here, such as personal cards and room events, keep the
 * logging-only base behaviour.
 */
package cn.mirevo.scrm.vip.handler;

import cn.mirevo.scrm.vip.cache.service.BlacklistCacheService;
import cn.mirevo.scrm.vip.cache.service.WeworkAccountCacheService;
import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.handler.biz.FriendDefaultReplyHandler;
import cn.mirevo.scrm.vip.handler.biz.FriendKeywordReplyHandler;
import cn.mirevo.scrm.vip.handler.biz.ReplyOptionHandler;
import cn.mirevo.scrm.vip.handler.utils.VipMsgLock;
import cn.mirevo.scrm.vip.reply.service.ReplySettingService;
import cn.mirevo.scrm.vip.reply.utils.MsgUtils;

import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FriendMsgRecvHandler extends AbstractDispatcher {
    private static final Logger log = LoggerFactory.getLogger(FriendMsgRecvHandler.class);

    @Autowired
    private VipMsgLock lock;
    @Autowired
    private ReplySettingService settingService;
    @Autowired
    private WeworkAccountCacheService wechatAccountCacheService;
    @Autowired
    private BlacklistCacheService blacklistCacheService;
    @Autowired
    private FriendKeywordReplyHandler friendKeywordReplyHandler;
    @Autowired
    private ReplyOptionHandler replyOptionHandler;
    @Autowired
    private FriendDefaultReplyHandler friendDefaultReplyHandler;

    @Override
    public void dispatch(WeworkMessage weworkMessage) {
        // In a one-to-one chat the conversation id is used as the peer, so the blacklist and robot
        // checks run against conId, not senderId.
        ReplyContext ctx = ReplyContextUtil.get();

        if(blacklistCacheService.inBlacklist(ctx.getBizId(), ctx.getConId())) {
            log.info("Ignore sender in black list, bizId={}, senderId={}", ctx.getBizId(), ctx.getConId());
            return;
        }

        if(wechatAccountCacheService.isRobot(ctx.getConId())) {
            log.info("Ignore msg from robot, senderId={}", ctx.getConId());
            return;
        }

        if(settingService.isRestTime(ctx.getBizId())) {
            return;
        }

        // When the lock call returns false, the message is dropped and locked=false is recorded in
        // the context. locked=true is set only on the path that goes on to the hooks.
        if(!lock.locked(ctx.getBizId(), ctx.getAppInfo())) {
            log.info("Not locked, requestId={}", ctx.getRequestId());
            ctx.setLocked(false);
            return;
        }
        ctx.setLocked(true);

        super.dispatch(weworkMessage);
    }

    @Override
    public boolean text(WeworkMessage weworkMessage) {
        log.info("receive text message, content={}", weworkMessage.getContent());

        String content = weworkMessage.getContent();

        // 通过好友验证
        if("我通过了你的联系人验证请求，现在我们可以开始聊天了".equals(content)){
            log.info("addFriendByMobile received requestId:{}", weworkMessage.getRequestId());
            return false;
        }

        // 添加好友
        if("我已经添加了你，现在我们可以开始聊天了。".equals(content)){
            log.info("addFriend received requestId:{}", weworkMessage.getRequestId());
            return false;
        }

        return onText(weworkMessage);
    }

    @Override
    public boolean textControl(WeworkMessage weworkMessage) {
        log.info("receive text control message, content={}", weworkMessage.getContent());

        String content = weworkMessage.getContent();

        // 和某某已经是好友了
        if(MsgUtils.match(content, MsgUtils.FRIEND_IS_JOINED_PATTERN)) {
            return false;
        }

        // 某某通过了xxx的联系人验证请求
        if(MsgUtils.match(content, MsgUtils.JOINED_BY_FRIEND_PATTERN)) {
            return false;
        }

        if(MsgUtils.match(content, MsgUtils.NOT_FRIEND_PATTERN)) {
            return false;
        }

        if(MsgUtils.match(content, MsgUtils.NOT_FRIEND_PATTERN_MSG)) {
            return false;
        }

        return onText(weworkMessage);
    }

    /**
     * Stores both the raw content and the content with referred text removed in the context. The
     * three reply handlers take no arguments, so they must read the message from the context,
     * which is why the setters run first.
     */
    private boolean onText(WeworkMessage weworkMessage) {
        String content = weworkMessage.getContent();

        // 原始内容
        ReplyContextUtil.get().setMsg(content);

        content = MsgUtils.removeReferredText(content);
        // 纯消息
        ReplyContextUtil.get().setPureMsg(content);

        // 单聊回复配置
        if(replyOptionHandler.recvFriendText()) {
            return true;
        }

        // 关键词回复
        if(friendKeywordReplyHandler.recvText()) {
            return true;
        }

        // 默认回复
        if(friendDefaultReplyHandler.defaultReply()) {
            return true;
        }

        log.info("未命中任何回复, uniqueId={}", weworkMessage.getUniqueId());
        return false;
    }

    @Override
    public boolean image(WeworkMessage weworkMessage) {
        // 图片消息已处理, 则不再检查默认回复
        if(friendDefaultReplyHandler.recvImage()) {
            return true;
        }

        // 默认回复
        if(friendDefaultReplyHandler.defaultReply()) {
            return true;
        }

        log.info("未命中任何回复, uniqueId={}", weworkMessage.getUniqueId());
        return false;
    }

    @Override
    public boolean emotion(WeworkMessage weworkMessage) {
        // 按图片消息处理, 已处理则不再检查默认回复
        if(friendDefaultReplyHandler.recvImage()) {
            return true;
        }

        // 默认回复
        if(friendDefaultReplyHandler.defaultReply()) {
            return true;
        }

        log.info("未命中任何回复, uniqueId={}", weworkMessage.getUniqueId());
        return false;
    }

    @Override
    public boolean voice(WeworkMessage weworkMessage) {
        // 语音消息已处理, 则不再检查默认回复
        if(friendDefaultReplyHandler.recvVoice()) {
            return true;
        }

        // 默认回复
        if(friendDefaultReplyHandler.defaultReply()) {
            return true;
        }

        log.info("未命中任何回复, uniqueId={}", weworkMessage.getUniqueId());
        return false;
    }

    @Override
    public boolean video(WeworkMessage weworkMessage) {
        // 视频消息已处理, 则不再检查默认回复
        if(friendDefaultReplyHandler.recvVideo()) {
            return true;
        }

        // 默认回复
        if(friendDefaultReplyHandler.defaultReply()) {
            return true;
        }

        log.info("未命中任何回复, uniqueId={}", weworkMessage.getUniqueId());
        return false;
    }

    @Override
    public boolean file(WeworkMessage weworkMessage) {
        // 文件消息已处理, 则不再检查默认回复
        if(friendDefaultReplyHandler.recvFile()) {
            return true;
        }

        // 默认回复
        if(friendDefaultReplyHandler.defaultReply()) {
            return true;
        }

        log.info("未命中任何回复, uniqueId={}", weworkMessage.getUniqueId());
        return false;
    }

    @Override
    public boolean link(WeworkMessage weworkMessage) {
        // 默认回复
        if(friendDefaultReplyHandler.defaultReply()) {
            return true;
        }

        log.info("未命中任何回复, uniqueId={}", weworkMessage.getUniqueId());
        return false;
    }

}
