/*
 * Keeps an in-memory cache in step with a version token stored in Redis. Subclasses supply the
 * token key, its lifetime and an initialize method that reloads their data. run marks the cache
 * ready and does the first refresh. Each later refresh reads the token, creates it if absent, and
 * reruns initialize only when the token differs from the one last loaded. reset writes a new
 * random token, so every process sharing the key reloads on its next refresh.
 */
package cn.mirevo.scrm.vip.cache.service;

import java.time.Duration;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Description: 缓存框架类，所有手工初始化的缓存继承于此
 */
public abstract class VersionedCache implements CommandLineRunner {
    private static final Logger log = LoggerFactory.getLogger(VersionedCache.class);

    /**
     * False until run; before then refresh returns at once, so early scheduled calls load nothing.
     */
    protected boolean initialized;

    /**
     * Starts empty, which never equals a UUID token, so the first refresh always reloads.
     */
    protected String version = "";

    @Autowired
    protected RedisTemplate<String, Object> redisTemplate;

    @Override
    public void run(String... args) throws Exception {
        this.initialized=true;
        refresh();
    }

    /**
     * 返回缓存版本号存放的redis key
     * @return cache version redis key
     */
    protected abstract String getVersionRedisKey();

    /**
     * 返回版本号有效时间
     * @return 过期秒数
     */
    protected abstract Long getExpiredInSecond();
    /**
     * 缓存初始化
     */
    protected abstract void initialize();

    /**
     * setIfAbsent lets only the first writer create the token; a Redis failure is logged, and the
     * generated value is returned either way.
     */
    private String initVersion() {
        String redisKey = getVersionRedisKey();
        String value = UUID.randomUUID().toString();

        try {
            Long expire = getExpiredInSecond();
            Boolean ok;
            // 如果返回版本号有效时间，则版本号有生命周期
            if (expire != null && expire > 0) {
                ok = redisTemplate.opsForValue().setIfAbsent(redisKey, value, Duration.ofSeconds(expire));
            } else {
                ok = redisTemplate.opsForValue().setIfAbsent(redisKey, value);
            }

            if (ok!=null && ok) {
                log.info("Cache version initialized, key:{}, value:{}, expire:{}", redisKey, value, expire);
            }
        } catch (Exception e) {
            log.error("Failed init cache version, key:{}, value:{}", redisKey, value, e);
        }

        return value;
    }

    private String getCurrentVersion() {
        String redisKey = getVersionRedisKey();
        Object obj = redisTemplate.opsForValue().get(redisKey);

        String value;
        if (obj == null) {
            value = initVersion();
        } else {
            value = (String) obj;
        }

        return value;
    }

    /**
     * Example: with a 300 s lifetime the new token lapses after 300 s, and the next refresh then
     * creates another token and reloads again.
     */
    protected void reset() {
        String redisKey = getVersionRedisKey();
        String value = UUID.randomUUID().toString();

        try {
            Long expire = getExpiredInSecond();
            if (expire != null && expire > 0) {
                redisTemplate.opsForValue().set(redisKey, value, Duration.ofSeconds(expire));
            } else {
                redisTemplate.opsForValue().set(redisKey, value);
            }

            log.info("Set new cache version, key:{}, value:{}, expire:{}", redisKey, value, expire);
        } catch (Exception e) {
            log.error("Failed to create new version", e);
        }
    }

    protected void refresh(){
        if (!initialized) {
            return;
        }

        String currentVersion = getCurrentVersion();

        synchronized (this) {
            if (version.equals(currentVersion)) {
                return;
            }

            // Set before initialize runs, so a reload that throws is not retried for the same
            // token.
            version = currentVersion;

            long time = System.currentTimeMillis();

            initialize();
            time = System.currentTimeMillis() - time;
            log.info("{} cache refreshed in {}ms", this.getClass().getSimpleName(), time);
        }

    }
}
