/*
 * Merchant-scoped keyword cache: an outer map from merchant id to an inner map from key to
 * CachedReplyData. Lookups go merchant first, then key, and matching runs on the entry found.
 */
package cn.mirevo.scrm.vip.cache.service.impl;

import cn.mirevo.scrm.vip.cache.dto.CachedReplyData;
import cn.mirevo.scrm.vip.cache.dto.MatchedResult;
import cn.mirevo.scrm.vip.cache.service.MerchantKeywordCache;
import cn.mirevo.scrm.vip.cache.service.VersionedCache;

import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractMerchantKeywordCache<T> extends VersionedCache implements MerchantKeywordCache<T> {
    private static final Logger log = LoggerFactory.getLogger(AbstractMerchantKeywordCache.class);

    /**
     * Subclasses may replace this reference wholesale during initialize; each lookup method reads
     * the field afresh.
     */
    protected Map<Long, Map<T, CachedReplyData>> cachedReplyData = Maps.newConcurrentMap();

    @Override
    public Map<T, CachedReplyData> getCache(Long businessCustomerId) {
        if (businessCustomerId == null) {
            return null;
        }

        return cachedReplyData.get(businessCustomerId);
    }

    @Override
    public CachedReplyData getCache(Long businessCustomerId, T key) {
        // Null ids are turned away here because the outer concurrent map does not accept null
        // keys; a missing merchant also gives null.
        if (businessCustomerId == null || key == null) {
            return null;
        }

        Map<T, CachedReplyData> cache = cachedReplyData.get(businessCustomerId);
        if (cache != null) {
            return cache.get(key);
        }

        return null;
    }

    @Override
    public MatchedResult match(Long bizId, T key, String msg) {
        log.info("Matching {} keyword with bizId:{}, key:{}, text:{}", this.getClass().getSimpleName(), bizId, key, msg);
        // A null merchant id or key reaches the null branch through getCache and so returns EMPTY.
        CachedReplyData cache = getCache(bizId, key);
        if (cache == null) {
            log.info("Cache not found for {} businessCustomerId:{}, key:{}",
                    this.getClass().getSimpleName(), bizId, key);
            return MatchedResult.EMPTY;
        }
        return cache.match(msg);
    }
}
