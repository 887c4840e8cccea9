/*
 * Stores in Redis, as JSON, a numbered list of reply options and resolves a user's numeric answer
 * back to one option. buildOptions renders the list text, cache saves the options under a key from
 * getReplyOptionKey with a time limit, getCachedOption reads them back, and getValidOption picks
 * the chosen entry. clearCache deletes the key. Redis failures are logged, not thrown.
 */
package cn.mirevo.scrm.vip.cache.service.impl;

import cn.mirevo.scrm.vip.cache.dto.CachedOption;
import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;
import cn.mirevo.scrm.vip.cache.service.ReplyOptionCacheService;

import com.google.common.collect.Lists;
import com.kuaike.common.utils.JacksonUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ReplyOptionCacheServiceImpl implements ReplyOptionCacheService {
    private static final Logger log = LoggerFactory.getLogger(ReplyOptionCacheServiceImpl.class);

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    @Value("${spring.redis.key.replyOption.format:reply_option:%s:%s}")
    private String replyOptionKeyFormat;

    /**
     * 当前选择题缓存默认10分钟过期
     */
    @Value("${spring.redis.key.replyOption.expire:600}")
    private Long replyOptionExpireTime;


    /**
     * 生成选择题文本
     *
     * @param leadText 选择题的引导文案
     * @param matched 选择项
     * @return 构建好的选择题文本，提示发送选择文本
     */
    @Override
    public String buildOptions(String leadText, List<CachedReplyMsg> matched) {
        // Example: leadText "Pick:" with descs A and B gives "Pick:\n1. A\n2. B"; an empty list
        // gives just "Pick:\n".
        int size = matched.size();
        StringBuilder sb = new StringBuilder();
        sb.append(leadText).append('\n');
        for (int i = 0; i < size; i++) {
            CachedReplyMsg msg = matched.get(i);
            sb.append(i + 1);
            sb.append(". ");
            sb.append(msg.getDesc());
            // 最后一个选项的后面不换行符
            if (i < size - 1) {
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * 从选择题列表中按用户待选择索引获取一个可用的选择项
     *
     * @param cache 当前选择缓存
     * @param index 用户待选择的选择索引，从1开始
     * @return 需要发送的用户选择对应的选择项
     */
    @Override
    public CachedReplyMsg getValidOption(CachedOption cache, String index) {
        if (cache == null) {
            return null;
        }

        int max = cache.getOptions().size();
        int i = -1;
        try {
            // Parsed in radix 10; null, blank input or spaces around the digits throw
            // NumberFormatException and end as null.
            i = Integer.parseInt(index, 10);
        } catch (NumberFormatException e) {
            return null; // 用户输入错误
        }

        if (i < 1 || i > max) {
            return null; // 用户输入超范围
        }

        // Options are numbered from 1, so answer "2" with three options returns the element at
        // index 1.
        return cache.getOptions().get(i -1);
    }

    @Override
    public String getReplyOptionKey(Long businessCustomerId, String from, String to) {
        // With the default format, merchant 7, from "a" and to "b" give prefix +
        // "reply_option:7:a:b"; merchant and sender share the first %s.
        return redisKeyPrefix + String.format(replyOptionKeyFormat, businessCustomerId + ":" + from, to);
    }

    @Override
    public void clearCache(Long businessCustomerId, String from, String to) {
        String redisKey = getReplyOptionKey(businessCustomerId, from, to);

        try {
            // Deleting a key that does not exist is harmless; failures are logged and not
            // rethrown.
            redisTemplate.delete(redisKey);
            log.info("Clear cache reply options with key:{}", redisKey);
        } catch (Exception e) {
            log.error("Clear cache reply options failed", e);
        }
    }

    /**
     * 缓存当前选择项列表内容
     *
     * @param redisKey 当前选择项的缓存key
     * @param wechatId 被触发的微信号
     * @param businessCustomerId 商家id
     * @param text 触发此选择的消息内容
     * @param matched 选择项列表
     */
    @Override
    public void cache(String redisKey, String wechatId, Long businessCustomerId, String text, List<CachedReplyMsg> matched) {

        int size = matched.size();
        // A fresh list holding the same option objects, so later changes to the caller's list do
        // not alter what is stored.
        List<CachedReplyMsg> options = Lists.newArrayListWithCapacity(size);
        for (int i = 0; i < size; i++) {
            CachedReplyMsg msg = matched.get(i);
            options.add(msg);
        }

        CachedOption cache = new CachedOption();
        cache.setText(text);
        cache.setOptions(options);
        cache.setWId(wechatId);

        String json = JacksonUtil.obj2Str(cache);
        try {
            // Expires after replyOptionExpireTime seconds; a second call with the same key
            // overwrites the earlier options and restarts the timer.
            redisTemplate.opsForValue().set(redisKey, json, getExpireTime(), TimeUnit.SECONDS);
            log.info("Cache reply options with key:{}, json={}", redisKey, json);
        } catch (Exception e) {
            log.error("Cache reply options failed", e);
        }
    }

    private Long getExpireTime() {
        return replyOptionExpireTime;
    }

    /**
     * 获取当前选择项列表缓存
     *
     * @param cacheKey 当前选择项缓存key
     * @return 缓存的选择项内容
     */
    @Override
    public CachedOption getCachedOption(String cacheKey) {
        CachedOption result = null;

        try {
            String json = redisTemplate.opsForValue().get(cacheKey);
            // A missing or empty value yields null, as do read or parse failures, which are only
            // logged.
            if (StringUtils.isNotEmpty(json)) {
                result = JacksonUtil.str2Obj(json, CachedOption.class);
            }
        } catch (Exception e) {
            log.error("Cache reply options failed", e);
        }

        return result;
    }
}
