/*
 * Guards message sync per business id and app info with a Redis key: locked creates the key only
 * if absent, with an expiry, and unlock deletes it. Both build the key the same way, so unlock
 * must get the same arguments as locked.
 */
package cn.mirevo.scrm.vip.handler.utils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class VipMsgLock {
    private static final Logger log = LoggerFactory.getLogger(VipMsgLock.class);
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;
    /**
     * Takes the id, then the app info: bizId 7 and appInfo "a" give "msg_sync_lock:7:a" before the
     * prefix.
     */
    @Value("${spring.redis.key.msgSyncLock.format:msg_sync_lock:%d:%s}")
    private String msgSyncLock;
    /**
     * Seconds, so an unreleased lock clears itself.
     */
    @Value("${spring.redis.key.msgSyncLock.expire:600}")
    private Long msgSyncLockExpireTime;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    public boolean locked(Long bizId, String appInfo) {
        String content = String.format(msgSyncLock, bizId, appInfo);
        String lockKey = redisKeyPrefix + content;
        try {
//            try get lock from redis
            Boolean locked = redisTemplate.opsForValue().setIfAbsent(lockKey, "", msgSyncLockExpireTime, TimeUnit.SECONDS);
            log.debug("locked={}, key={}", locked, lockKey);
            // A null reply counts as not acquired.
            if (locked == null)
                return false;
            return locked;
        } catch (Exception e) {
            // Redis errors also report the lock as not acquired.
            log.error("Failed lock msg appInfo={}", appInfo, e);
            return false;
        }
    }


    public void unlock(Long bizId, String appInfo) {
        String content = String.format(msgSyncLock, bizId, appInfo);
        String lockKey = redisKeyPrefix + content;
        try {
            // Removing the key lets the next locked call for this pair succeed; failures are only
            // logged.
            redisTemplate.delete(lockKey);
            log.debug("unlock key={}", lockKey);
        } catch (Exception e) {
            log.error("Failed unlock msg appInfo={}", appInfo, e);
        }
    }
}
