package cn.mirevo.scrm.vip.cache.service;

import cn.mirevo.scrm.vip.cache.dto.CachedReplyData;
import cn.mirevo.scrm.vip.cache.dto.MatchedResult;

import java.util.Map;

/**
 * Description: 关键词缓存
 */
public interface KeywordCache<T> {
    /**
     * Returns the whole key-to-data map. In AbstractKeywordCache this is the live map, not a copy.
     */
    Map<T, CachedReplyData> getCache();

    /**
     * 获取数据
     *
     * @param key key
     * @return 缓存值
     */
    CachedReplyData getCache(T key);

    /**
     * 更新版本
     */
    void newVersion();

    /**
     * 当key命中的时候，尝试对测试进行关键词匹配
     *
     * @param key 关键词缓存key
     * @param msg 消息文本
     * @return 匹配结果
     */
    MatchedResult match(T key, String msg);
}
