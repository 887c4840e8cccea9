package com.kuaike.scrm.common.utils;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * A lock shared by every instance of the program: a Redis key set only if absent, with an expiry
 * so a holder that dies cannot keep it.
 */
@Slf4j
@Component
public class RedisDistributedLock {

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String keyPrefix;

    /**
     * Tries to take the lock up to retryTimes + 1 times, sleepMillis apart; the lock expires after
     * expireSeconds. True when taken.
     */
    public boolean lock(String key, String value, int retryTimes, long expireSeconds, long sleepMillis) {
        for (int i = 0; ; i++) {
            Boolean ok = stringRedisTemplate.opsForValue().setIfAbsent(lockKey(key), value, expireSeconds, TimeUnit.SECONDS);
            if (Boolean.TRUE.equals(ok)) {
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
        stringRedisTemplate.delete(lockKey(key));
    }

    private String lockKey(String key) {
        return keyPrefix + "lock:" + key;
    }
}
