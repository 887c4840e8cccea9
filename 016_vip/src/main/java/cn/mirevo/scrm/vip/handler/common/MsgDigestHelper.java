/*
 * Records and checks which replies were already sent to a conversation, so the same reply is not
 * repeated within a configured window. Each conversation has one Redis hash, keyed per friend or
 * per group chat. Its fields are digests or keywords and its values are send times in epoch
 * seconds. redisKey and expire both read the current ReplyContext, so every public method works on
 * the conversation of the message being handled. A window of zero or less disables dedup: lookups
 * report nothing cached and cache writes nothing.
 */
package cn.mirevo.scrm.vip.handler.common;

import cn.mirevo.scrm.vip.context.ReplyContext;
import cn.mirevo.scrm.vip.context.ReplyContextUtil;
import cn.mirevo.scrm.vip.reply.service.ReplySettingService;

import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.HashOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class MsgDigestHelper {

    private static final Logger log = LoggerFactory.getLogger(MsgDigestHelper.class);

    @Autowired
    private RedisTemplate<String, String> redisTemplate;
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;
    @Autowired
    private ReplySettingService settingService;

    /**
     * Example: bizId 7, weworkId "w1", senderId "s1" give the prefix followed by "mdc:f:7:w1:s1",
     * one hash per friend per weworkId.
     */
    private String friendKey(Long bizId, String weworkId, String senderId) {
        return redisKeyPrefix + String.format("mdc:f:%d:%s:%s", bizId, weworkId, senderId);
    }

    /**
     * Group keys omit the sender, so dedup is shared by everyone in the chat room.
     */
    private String groupKey(Long businessCustomerId, String chatroomId) {
        return redisKeyPrefix + String.format("mdc:g:%d:%s", businessCustomerId, chatroomId);
    }

    public String redisKey() {
        ReplyContext ctx = ReplyContextUtil.get();
        // conType 0 selects the friend key; any other value is treated as a group.
        if (ctx.getConType() == 0) {
            return friendKey(ctx.getBizId(), ctx.getWeworkId(), ctx.getSenderId());
        } else {
            return groupKey(ctx.getBizId(), ctx.getChatRoomId());
        }
    }

    private Integer friendExpired(Long bizId) {
        boolean deduplicateEnabled = settingService.getFriendReplyDeduplicateEnabled(bizId);
        Integer deduplicateTime = settingService.getFriendReplyDeduplicateTime(bizId);
        // The window is used only when dedup is switched on and positive; -1 signals dedup off to
        // callers, which test for seconds <= 0.
        if (deduplicateEnabled && deduplicateTime > 0) {
            return deduplicateTime;
        }
        return -1;
    }

    private Integer groupExpired(Long bizId) {
        boolean deduplicateEnabled = settingService.getGroupReplyDeduplicateEnabled(bizId);
        Integer deduplicateTime = settingService.getGroupReplyDeduplicateTime(bizId);
        if (deduplicateEnabled && deduplicateTime > 0) {
            return deduplicateTime;
        }
        return -1;
    }

    public Integer expire() {
        ReplyContext ctx = ReplyContextUtil.get();
        if (ctx.getConType() == 0) {
            return friendExpired(ctx.getBizId());
        } else {
            return groupExpired(ctx.getBizId());
        }
    }

    /**
     * 查询多个摘要字符串是否已经缓存
     *
     * @param digests 摘要字符串列表
     * @return 已缓存的摘要列表
     */
    public Set<String> isCached(List<String> digests) {
        log.info("Query cached digests={}", digests);
        long seconds = expire();
        if (seconds <= 0) {
            // 不去重
            log.info("message deduplicate is disabled, expire={}", seconds);
            return Collections.emptySet();
        }
        String key = redisKey();
        Map<String, String> map = null;
        try {
            HashOperations<String, String, String> hash = redisTemplate.opsForHash();
            // The whole hash is read once and each digest is then checked locally, instead of one
            // Redis call per digest.
            map = hash.entries(key);
        } catch (Exception e) {
            log.error("Failed get redis, key={}", key, e);
        }
        if (map == null || map.isEmpty()) {
            log.info("No cached digests found, key={}", key);
            return Collections.emptySet();
        }
        long now = System.currentTimeMillis() / 1000L;
        Set<String> result = Sets.newHashSet();
        for (String digest : digests) {
            if (!map.containsKey(digest)) {
                continue;
            }
            String value = map.get(digest);
            // return digest timestamp and check expired
            try {
                long timestamp = Long.parseLong(value);
                // An entry counts while now <= timestamp + seconds: stored at 1000 with a 60
                // second window, it is cached up to 1060 and expired from 1061.
                if (now <= timestamp + seconds) {
                    result.add(digest);
                }
            } catch (Exception e) {
                log.error("Failed parsing digest timestamp={}", value, e);
            }
        }
        if (!result.isEmpty()) {
            log.info("These digests is cached, key={}, result={}", key, result);
        }
        return result;
    }

    public boolean isCached(String digest) {
        long seconds = expire();
        if (seconds <= 0) {
            // 不去重
            log.info("message deduplicate is disabled, expire={}", seconds);
            return false;
        }
        String key = redisKey();
        String value = null;
        try {
            HashOperations<String, String, String> hash = redisTemplate.opsForHash();
            value = hash.get(key, digest);
        } catch (Exception e) {
            log.error("Failed get redis, key={}, digest={}", key, digest, e);
        }
        if (value == null) {
            log.info("No cached digest found, key={}, digest={}", key, digest);
            return false;
        }
        // return digest timestamp and check expired
        long timestamp;
        // A malformed timestamp is treated as not cached.
        try {
            timestamp = Long.parseLong(value);
        } catch (Exception e) {
            log.error("Failed parsing digest timestamp={}", value, e);
            return false;
        }
        long now = System.currentTimeMillis() / 1000L;
        // Same inclusive window rule as the list variant.
        if (now > timestamp + seconds) {
            return false;
        }
        log.info("This message is cached, key={}, digest={}, createTime={}", key, digest, timestamp);
        return true;
    }

    public void cache(String digest) {
        long seconds = expire();
        if (seconds <= 0) {
            return;
        }
        String key = redisKey();
        log.info("cache message digest, key={}, digest={}, seconds={}", key, digest, seconds);
        // The stored value is the send time in seconds, which isCached compares against the
        // window.
        long timestamp = System.currentTimeMillis() / 1000L;
        String value = Long.toString(timestamp);
        try {
            HashOperations<String, String, String> hash = redisTemplate.opsForHash();
            hash.put(key, digest, value);
            // The TTL covers the whole hash and is reset on every write, so an older field can
            // outlive its own window; the per-field timestamp check is what ends it.
            redisTemplate.expire(key, seconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.error("Failed cache message key={}, digest={}", key, digest, e);
        }
    }
}
