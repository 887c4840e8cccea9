/*
 * Turns a keyword match for a friend's message into at most one send. It first drops hits whose
 * word was already replied to within the dedup window. If one reply remains it is sent directly;
 * if several remain, the business's multiple-keyword setting picks between an options menu and the
 * first hit. Word dedup works because sendFriendMsg records the keyword as the dedup key whenever
 * one is passed.
 */
package cn.mirevo.scrm.vip.handler.common;

import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;
import cn.mirevo.scrm.vip.cache.dto.MatchedResult;
import cn.mirevo.scrm.vip.cache.dto.WordHit;
import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.reply.enums.MultipleKeywordStrategy;
import cn.mirevo.scrm.vip.reply.service.ReplySettingService;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KeywordReplyHelper {

    private static final Logger log = LoggerFactory.getLogger(KeywordReplyHelper.class);

    @Autowired
    private ReplyMsgSendHelper replyMsgSendHelper;
    @Autowired
    private MsgDigestHelper msgDigestHelper;
    @Autowired
    private ReplySettingService settingService;

    /**
     * 移除已经回复过的命中词
     *
     * @param result 匹配结果
     */
    private void removeCached(MatchedResult result) {
        // The matched words themselves are the hash fields looked up, in line with how
        // sendFriendMsg records a keyword instead of a message digest.
        Set<String> words = msgDigestHelper.isCached(result.getWords());
        if (CollectionUtils.isEmpty(words)) {
            return;
        }
        // Removal goes through the iterator and edits the result in place, so the caller's later
        // isEmpty and getHits calls see only words not yet replied to.
        Iterator<WordHit> itor = result.getHits().iterator();
        while (itor.hasNext()) {
            WordHit hit = itor.next();
            if (words.contains(hit.getWord())) {
                log.info("remove cached word={}", hit.getWord());
                itor.remove();
            }
        }
    }

    public boolean friendKeyword(MatchedResult result) {
        ReplyContext ctx = ReplyContextUtil.get();
        log.info("matching keyword requestId={}, matched={}", ctx.getRequestId(), result.getWords());
        if (result.isEmpty()) {
            log.info("No matched words, requestId={}", ctx.getRequestId());
            return false;
        }
        // 剔除结果中已回复过的命中词
        removeCached(result);
        // Checked again because removeCached may have emptied the hits; if every word was already
        // answered, nothing is sent.
        if (result.isEmpty()) {
            log.info("No matched words, requestId={}", ctx.getRequestId());
            return false;
        }
        // 找出每个命中词的自动回复消息
        List<CachedReplyMsg> matched = result.getList();
        if (CollectionUtils.isEmpty(matched)) {
            return false;
        }
        // 根据匹配数量选择不同的回复方式
        if (matched.size() > 1) {
            // Only consulted when more than one reply message is matched; REPLY_OPTION sends a
            // menu the friend answers with a digit, which ReplyOptionHandler later resolves.
            MultipleKeywordStrategy strategy = settingService.getFriendMultipleKeywordStrategy(ctx.getBizId());
            switch (strategy) {
                case REPLY_OPTION:
                    return replyMsgSendHelper.sendFriendOption(ctx.getPureMsg(), matched);
                case REPLY_NEAREST_ONE: {
                    WordHit hit = result.getHits().get(0);
                    if (hit == null) {
                        log.info("All matched reply msg digest is cached, nothing to reply. requestId={}", ctx.getRequestId());
                        return false;
                    }
                    return replyMsgSendHelper.sendFriendMsg(ctx.getPureMsg(), hit.getWord(), hit.first());
                }
                // Any other strategy falls back to the options menu rather than dropping the
                // reply.
                default: {
                    log.warn("Unsupported multiple keyword strategy={}", strategy);
                    return replyMsgSendHelper.sendFriendOption(ctx.getPureMsg(), matched);
                }
            }
        } else {
            // Passing the word as keyword makes it the dedup key, so the same word is not answered
            // again inside the window.
            WordHit hit = result.getHits().get(0);
            return replyMsgSendHelper.sendFriendMsg(ctx.getPureMsg(), hit.getWord(), hit.first());
        }
    }

}
