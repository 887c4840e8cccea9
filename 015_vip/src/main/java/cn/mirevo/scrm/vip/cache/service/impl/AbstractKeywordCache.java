/*
 * Single-level keyword cache: a concurrent map from key to CachedReplyData, with matching handed
 * to the entry found for the key.
 */
package cn.mirevo.scrm.vip.cache.service.impl;

import cn.mirevo.scrm.vip.cache.dto.CachedReplyData;
import cn.mirevo.scrm.vip.cache.dto.MatchedResult;
import cn.mirevo.scrm.vip.cache.service.KeywordCache;
import cn.mirevo.scrm.vip.cache.service.VersionedCache;

import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractKeywordCache<T> extends VersionedCache implements KeywordCache<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractKeywordCache.class);

    /**
     * getCache() hands out this live map itself, not a copy.
     */
    protected Map<T, CachedReplyData> cachedReplyData = Maps.newConcurrentMap();

    @Override
    public Map<T, CachedReplyData> getCache() {
        return cachedReplyData;
    }

    @Override
    public CachedReplyData getCache(T key) {
        return cachedReplyData.get(key);
    }

    @Override
    public MatchedResult match(T key, String msg) {
        log.info("Matching {} keyword with key:{}, text:{}", this.getClass().getSimpleName(), key, msg);
        // An unknown key yields MatchedResult.EMPTY rather than null, so callers need no null
        // check on the result.
        CachedReplyData cache = cachedReplyData.get(key);
        if (cache == null) {
            log.info("Cache not found for {} key:{}", this.getClass().getSimpleName(), key);
            return MatchedResult.EMPTY;
        }
        return cache.match(msg);
    }
}
