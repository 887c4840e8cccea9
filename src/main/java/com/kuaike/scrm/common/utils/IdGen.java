package com.kuaike.scrm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * Business numbers ("num") unique across the instances that share the Redis: the time to the
 * second followed by a per-second sequence.
 */
@Component
public class IdGen {

    private final StringRedisTemplate redisTemplate;

    private final String keyPrefix;

    public IdGen(StringRedisTemplate redisTemplate, @Value("${spring.redis.key.prefix}") String keyPrefix) {
        this.redisTemplate = redisTemplate;
        this.keyPrefix = keyPrefix;
    }

    public String getNum() {
        String second = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String key = keyPrefix + "idgen:" + second;
        Long seq = redisTemplate.opsForValue().increment(key);
        redisTemplate.expire(key, java.time.Duration.ofSeconds(5));
        return second + String.format("%05d", seq);
    }
}
