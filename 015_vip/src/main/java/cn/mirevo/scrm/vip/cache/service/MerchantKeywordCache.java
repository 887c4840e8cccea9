package cn.mirevo.scrm.vip.cache.service;

import cn.mirevo.scrm.vip.cache.dto.CachedReplyData;
import cn.mirevo.scrm.vip.cache.dto.MatchedResult;

import java.util.Map;

/**
 * Description: 商家维度关键词缓存
 */
public interface MerchantKeywordCache<T> {
    /**
     * Returns one merchant's key-to-data map. In the shown implementation this is null when the id
     * is null or the merchant was never loaded.
     */
    Map<T, CachedReplyData> getCache(Long businessCustomerId);

    /**
     * 获取数据
     *
     * @param businessCustomerId 商家id
     * @param key key
     * @return 缓存值
     */
    CachedReplyData getCache(Long businessCustomerId, T key);

    /**
     * 更新版本
     */
    void newVersion();

    /**
     * 当key命中的时候，尝试对测试进行关键词匹配
     *
     * @param bizId 商家id
     * @param key 关键词缓存key
     * @param msg 消息文本
     * @return 匹配结果
     */
    MatchedResult match(Long bizId, T key, String msg);
}
