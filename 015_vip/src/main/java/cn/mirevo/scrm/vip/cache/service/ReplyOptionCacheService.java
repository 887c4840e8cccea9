package cn.mirevo.scrm.vip.cache.service;

import cn.mirevo.scrm.vip.cache.dto.CachedOption;
import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;

import java.util.List;

/**
 * Description: 回复选项缓存
 */
public interface ReplyOptionCacheService {
    /**
     * Builds the Redis key for a pending option list of one merchant and sender/recipient pair.
     * Lookups and clearCache must use the same three values.
     */
    String getReplyOptionKey(Long businessCustomerId, String from, String to);

    /**
     * 构建选择题文本
     *
     * @param leadText 选择题的引导文案
     * @param matched 选择项
     * @return 构建好的选择题文本
     */
   String buildOptions(String leadText, List<CachedReplyMsg> matched);

    /**
     * 取缓存
     *
     * @param cacheKey 缓存key
     * @return 缓存的选择题
     */
    CachedOption getCachedOption(String cacheKey);

    /**
     * 从选择题列表中按命中条件获取一个可用的选择项
     *
     * @param cache 当前选择缓存
     * @param msg 用户发送的消息文本
     * @return 获取的选择项
     */
    CachedReplyMsg getValidOption(CachedOption cache, String msg);

    void cache(String key, String from, Long userId, String msg, List<CachedReplyMsg> matched);

    /**
     * Deletes the key that getReplyOptionKey builds from the same three values.
     */
    void clearCache(Long businessCustomerId, String from, String to);
}
