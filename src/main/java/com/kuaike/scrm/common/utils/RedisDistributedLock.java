package com.kuaike.scrm.common.utils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * A lock in Redis shared by every instance: the key holds the holder's token for a while.
 */
@Component
public class RedisDistributedLock {

    private static final Logger log = LoggerFactory.getLogger(RedisDistributedLock.class);

    private final ThreadLocal<String> token = new ThreadLocal<>();

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String prefix;

    /**
     * Takes the lock, trying up to retryTimes more times sleepMillis apart; it lapses after
     * expireSeconds. False when another holds it all along.
     */
    public boolean lock(String key, int retryTimes, long expireSeconds, long sleepMillis) {
        String value = UUID.randomUUID().toString();
        for (int i = 0; i <= retryTimes; i++) {
            Boolean ok = redisTemplate.opsForValue().setIfAbsent(prefix + key, value, expireSeconds, TimeUnit.SECONDS);
            if (Boolean.TRUE.equals(ok)) {
                token.set(value);
                return true;
            }
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        log.warn("lock {} not taken", key);
        return false;
    }

    /** Frees the lock if this thread holds it. */
    public void unlock(String key) {
        String value = token.get();
        if (value != null && value.equals(redisTemplate.opsForValue().get(prefix + key))) {
            redisTemplate.delete(prefix + key);
        }
        token.remove();
    }
}
