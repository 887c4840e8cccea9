/*
 * Handles a friend's text message by matching its pure text against the cached keyword rules for
 * the current biz id and weworkId. KeywordReplyHelper then decides which reply, if any, to send,
 * and its boolean result is returned unchanged.
 */
package cn.mirevo.scrm.vip.handler.biz;

import cn.mirevo.scrm.vip.cache.dto.MatchedResult;
import cn.mirevo.scrm.vip.cache.service.FriendKeywordCacheService;
import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.handler.common.KeywordReplyHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class FriendKeywordReplyHandler {

    private static final Logger log = LoggerFactory.getLogger(FriendKeywordReplyHandler.class);

    @Autowired
    private FriendKeywordCacheService friendKeywordCacheService;
    @Autowired
    private KeywordReplyHelper keywordReplyHelper;

    public boolean recvText() {
        ReplyContext ctx = ReplyContextUtil.get();
        log.info("friend keyword reply, requestId={}", ctx.getRequestId());
        MatchedResult result = friendKeywordCacheService.match(ctx.getBizId(), ctx.getWeworkId(), ctx.getPureMsg());
        return keywordReplyHelper.friendKeyword(result);
    }
}
