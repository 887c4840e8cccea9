/*
 * Records request ids in Redis as keys with an empty value that expire after five minutes.
 * existsRequestId reports whether an id was cached within that window, and removeRequestId drops
 * it before then. Every method builds its key the same way in getKey.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.scrm.vip.service.RequestIdCacheService;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class RequestIdCacheServiceImpl implements RequestIdCacheService {

    private static final Logger log = LoggerFactory.getLogger(RequestIdCacheServiceImpl.class);

    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Override
    public void cacheRequestIds(List<String> requestIds) {
        for (String requestId : requestIds) {
            // Each id is written by its own call, so ids written before a failure stay cached;
            // writing an id again restarts its five-minute lifetime.
            redisTemplate.opsForValue().set(getKey(requestId), "", 5, TimeUnit.MINUTES);
        }
    }

    @Override
    public boolean existsRequestId(String requestId) {
        return redisTemplate.hasKey(getKey(requestId));
    }

    @Override
    public void removeRequestId(String requestId) {
        redisTemplate.delete(getKey(requestId));
    }

    private String getKey(String requestId) {
        // Example: with prefix "scrm:" and id "abc" the key is "scrm:requestId:abc".
        return redisKeyPrefix + "requestId:" + requestId;
    }
}
