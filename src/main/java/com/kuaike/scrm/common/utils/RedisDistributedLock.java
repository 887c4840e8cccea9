package com.kuaike.scrm.common.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.stereotype.Component;

/**
 * A lock shared by every instance of the program: a Redis key set only if absent, with an expiry
 * so a holder that dies cannot keep it. Each taking stores a token of its own, and unlock deletes
 * the key only while it still holds the token this thread stored, so a lock that expired and was
 * taken by another instance is left to that instance.
 */
@Slf4j
@Component
public class RedisDistributedLock {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    private static final DefaultRedisScript<Long> UNLOCK = new DefaultRedisScript<>(
            "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) else return 0 end", Long.class);

    @Value("${spring.redis.key.prefix}")
    private String keyPrefix;

    /** The tokens of the locks this thread holds, by key. */
    private final ThreadLocal<Map<String, String>> held = ThreadLocal.withInitial(HashMap::new);

    /**
     * Tries to take the lock up to retryTimes + 1 times, sleepMillis apart; the lock expires after
     * expireSeconds. True when taken.
     */
    public boolean lock(String key, String value, int retryTimes, long expireSeconds, long sleepMillis) {
        String token = value + ":" + UUID.randomUUID();
        for (int i = 0; ; i++) {
            Boolean ok = stringRedisTemplate.opsForValue().setIfAbsent(lockKey(key), token, expireSeconds, TimeUnit.SECONDS);
            if (Boolean.TRUE.equals(ok)) {
                held.get().put(key, token);
                return true;
            }
            if (i >= retryTimes) {
                log.warn("lock {} not taken after {} tries", key, i + 1);
                return false;
            }
            try {
                Thread.sleep(sleepMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The same, holding the lock under a value of its own. */
    public boolean lock(String key, int retryTimes, long expireSeconds, long sleepMillis) {
        return lock(key, UUID.randomUUID().toString(), retryTimes, expireSeconds, sleepMillis);
    }

    public void unlock(String key) {
        String token = held.get().remove(key);
        if (token != null) {
            stringRedisTemplate.execute(UNLOCK, Collections.singletonList(lockKey(key)), token);
        }
    }

    private String lockKey(String key) {
        return keyPrefix + "lock:" + key;
    }
}
