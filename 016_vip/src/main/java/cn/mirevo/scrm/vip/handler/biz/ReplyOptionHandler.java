/*
 * Resolves a friend's numeric answer to an options menu sent earlier: the digits pick one entry
 * from the options cached per biz id, weworkId and sender, and that entry's reply is sent. Returns
 * false when the text is not a number or no valid cached option matches; otherwise it returns the
 * send result.
 */
package cn.mirevo.scrm.vip.handler.biz;

import cn.mirevo.scrm.vip.cache.dto.CachedOption;
import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;
import cn.mirevo.scrm.vip.cache.service.ReplyOptionCacheService;
import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.handler.common.ReplyMsgSendHelper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReplyOptionHandler {

    private static final Logger log = LoggerFactory.getLogger(ReplyOptionHandler.class);

    @Autowired
    private ReplyMsgSendHelper replyMsgSendHelper;
    @Autowired
    private ReplyOptionCacheService replyOptionCacheService;

    public boolean recvFriendText() {
        ReplyContext ctx = ReplyContextUtil.get();
        String text = ctx.getPureMsg();
        String weworkId = ctx.getWeworkId();
        String senderId = ctx.getSenderId();
        Long bizId = ctx.getBizId();
        // isNumeric rejects null, empty, signed and decimal text, so only plain digits such as "2"
        // reach the cache.
        if (!StringUtils.isNumeric(text)) {
            return false;
        }
        log.info("reply option with num={}", text);
        // 查询用户询问缓存记录
        String redisKey = replyOptionCacheService.getReplyOptionKey(bizId, weworkId, senderId);
        CachedOption cache = replyOptionCacheService.getCachedOption(redisKey);
        // 获取有效的询问缓存
        CachedReplyMsg result = replyOptionCacheService.getValidOption(cache, text);
        if (result == null) {
            log.info("No valid option found with cache={}, num={}", cache, text);
            return false;
        }
        // 发送匹配到的自动回复消息
        return replyMsgSendHelper.sendFriendMsg(cache.getText(), null, result);
    }

}
