/*
 * Merchant-scoped blacklist that answers whether a wechat id is blocked for a merchant, reloaded
 * through the shared Redis version token. initialize currently loads an empty map, so inBlacklist
 * returns false for every input.
 */
package cn.mirevo.scrm.vip.cache.service.impl;

import cn.mirevo.scrm.vip.cache.service.BlacklistCacheService;
import cn.mirevo.scrm.vip.cache.service.VersionedCache;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Description: 黑名单缓存
 *
 * merchant id -> set(blacklist)
 */
@Service
public class BlacklistCacheServiceImpl extends VersionedCache implements BlacklistCacheService {
    private static final Logger log = LoggerFactory.getLogger(BlacklistCacheServiceImpl.class);

    /**
     * Replaced wholesale on each reload rather than edited in place; it starts empty, so lookups
     * before the first load return false.
     */
    private Map<Long, Set<String>> cache = Collections.emptyMap();

    @Value("${spring.redis.key.prefix}${spring.redis.key.blackListVersion:black_list_version}")
    private String versionRedisKey;

    @Override
    protected String getVersionRedisKey() {
        return this.versionRedisKey;
    }

    @Override
    protected Long getExpiredInSecond() {
        // Token lifetime of 300 s: even without newVersion the token lapses and the cache reloads
        // about every 300 s.
        return 300L;
    }

    @Override
    public void newVersion() {
        super.reset();
    }

    /**
     * Polled every 5000 ms; each poll costs one Redis read and reloads only when the token has
     * changed.
     */
    @Override
    @Scheduled(fixedRate = 5000)
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void initialize() {
        // 目前还未支持黑名单
        log.warn("暂不支持黑名单");
        this.cache = Collections.emptyMap();
    }

    @Override
    public boolean inBlacklist(Long bizId, String wechatId) {
        log.debug("query if wechatId={} in bizId={} 's black list", wechatId, bizId);

        Set<String> ids = this.cache.get(bizId);
        if (ids == null || ids.isEmpty()) {
            return false;
        }

        return ids.contains(wechatId);
    }
}
