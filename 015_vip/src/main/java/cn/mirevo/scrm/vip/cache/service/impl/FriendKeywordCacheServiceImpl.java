/*
 * Builds the friend keyword-reply cache from the database on each version change. It loads every
 * enabled, non-deleted keyword reply bound to wework accounts, then fetches their keywords and
 * account links in two batch queries grouped by reply id. Each reply becomes one CachedReplyMsg
 * plus exact and split-word dictionaries, which are merged into the CachedReplyData of every
 * linked account under the reply's merchant. The finished map is swapped in at the end, and
 * refresh polls the Redis token every 5000 ms.
 */
package cn.mirevo.scrm.vip.cache.service.impl;

import cn.mirevo.scrm.vip.cache.dto.CachedReplyData;
import cn.mirevo.scrm.vip.cache.dto.CachedReplyMsg;
import cn.mirevo.scrm.vip.cache.service.FriendKeywordCacheService;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyRelationType;
import cn.mirevo.scrm.vip.reply.enums.AutoReplyType;
import cn.mirevo.scrm.vip.reply.enums.KeywordMatchType;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.scrm.common.utils.SHA1Utils;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReply;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWework;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWord;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyMapper;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyWeworkMapper;
import com.kuaike.scrm.dal.vip.reply.mapper.VipAutoReplyWordMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class FriendKeywordCacheServiceImpl extends AbstractMerchantKeywordCache<String>
        implements FriendKeywordCacheService {
    private static final Logger log = LoggerFactory.getLogger(FriendKeywordCacheServiceImpl.class);

    @Autowired
    private VipAutoReplyMapper vipAutoReplyMapper;
    @Autowired
    private VipAutoReplyWordMapper vipAutoReplyWordMapper;
    @Autowired
    private VipAutoReplyWeworkMapper vipAutoReplyWeworkMapper;

    /**
     * Redis key of the shared version token: the configured prefix followed by friendReplyVersion,
     * defaulting to friend_reply_version.
     */
    @Value("${spring.redis.key.prefix}${spring.redis.key.friendReplyVersion:friend_reply_version}")
    private String versionRedisKey;

    @Override
    public void newVersion() {
        super.reset();
    }

    @Override
    @Scheduled(fixedRate = 5000)
    public void refresh() {
        super.refresh();
    }

    @Override
    protected String getVersionRedisKey() {
        return this.versionRedisKey;
    }

    @Override
    protected Long getExpiredInSecond() {
        return 300L;
    }

    @Override
    protected void initialize() {
        // Built in a local map and assigned to the field only at the end, so lookups keep using
        // the old data until the whole rebuild finishes.
        Map<Long, Map<String, CachedReplyData>> merchantDataMap = Maps.newConcurrentMap();

        // 1, 查询所有有效的好友自动回复集合
        VipAutoReply example = new VipAutoReply();
        example.setReplyType(AutoReplyType.KEYWORD_REPLY.getValue());
        example.setRelationType(AutoReplyRelationType.WEWORK.getValue());
        example.setEnabled(1);
        example.setIsDeleted(0);

        List<VipAutoReply> replyList = vipAutoReplyMapper.select(example);
        // These ids feed both batch queries below; grouping each result by auto-reply id turns it
        // into a per-reply lookup.
        List<Long> ids = replyList.stream().map(VipAutoReply::getId).collect(Collectors.toList());

        // 2, 查询所有有效的好友自动回复关键词集合
        List<VipAutoReplyWord> wordList = vipAutoReplyWordMapper.selectByAutoReplyIds(ids);
        Map<Long, List<VipAutoReplyWord>> wordMap = wordList.stream()
                .collect(Collectors.groupingBy(VipAutoReplyWord::getAutoReplyId));

        // 3, 查询所有 有效自动回复关键词 和 企业微信id 的关联记录
        List<VipAutoReplyWework> weworkList = vipAutoReplyWeworkMapper.selectByAutoReplyIds(ids);
        Map<Long, List<VipAutoReplyWework>> weworkMap = weworkList.stream()
                .collect(Collectors.groupingBy(VipAutoReplyWework::getAutoReplyId));

        List<Long> uselessIds = Lists.newArrayList();

        for (VipAutoReply it : replyList) {
            // 4, 遍历每一个好友关键词
            Long id = it.getId();
            Long businessCustomerId = it.getBizId();

            // The merchant entry is created before the emptiness check, so a merchant whose
            // replies are all skipped still gets an empty inner map.
            Map<String, CachedReplyData> cachedReplyData = merchantDataMap.computeIfAbsent(businessCustomerId,
                    k -> Maps.newHashMap());

            // 5, 查询当前好友关键词的所有关键词配置项
            List<VipAutoReplyWord> replyWordList = wordMap.get(id);
            // 6, 查询当前好友关键词所适用的对象，被选择的企业微信账号id列表
            List<VipAutoReplyWework> replyWework = weworkMap.get(id);

            // A reply with no keywords or no linked accounts can never fire, so it is skipped and
            // its id is logged once after the loop.
            if (CollectionUtils.isEmpty(replyWordList) || CollectionUtils.isEmpty(replyWework)) {
                uselessIds.add(id);
                continue;
            }

            // 硬匹配关键词字典
            Map<String, String> accurateMatch = Maps.newHashMap();
            // 动态匹配关键词字典
            Set<String> dict = Sets.newHashSet();
            // 关键词 -> 配置项id列表
            Map<String, List<String>> wordToReplyIds = Maps.newHashMap();
            // 配置项对象
            Map<String, CachedReplyMsg> idToReplyMap = new HashMap<>();

            // 配置项
            CachedReplyMsg reply = new CachedReplyMsg();
            reply.setReplyId(id);
            reply.setDesc(it.getRequest());
            reply.setMsg(it.getMessage());
            reply.setUpdateTime(it.getUpdateTime().getTime());

            // A stored digest is reused; otherwise one is computed from the message text with
            // SHA1Utils.
            if (StringUtils.isNotBlank(it.getDigest())) {
                reply.setDigest(it.getDigest());
            } else {
                reply.setDigest(SHA1Utils.digest(it.getMessage()));
            }
            idToReplyMap.put(reply.getId(), reply);

            for (VipAutoReplyWord replyWord : replyWordList) {
                // 精确匹配整句，否则按逗号分隔的关键词匹配
                String keyword = replyWord.getKeyword();
                Integer type = replyWord.getType();
                // Exact keywords map the whole text straight to the reply id; other keywords are
                // split on commas. Example: "price,cost" adds "price" and "cost" to dict and maps
                // each to this reply's id in wordToReplyIds; StringUtils.split drops empty pieces,
                // so "a,,b" gives only "a" and "b".
                if (type == KeywordMatchType.ACCURATE.getValue()) {
                    accurateMatch.put(keyword, reply.getId());
                } else {
                    String[] words = StringUtils.split(keyword, ",");

                    for (String w : words) {
                        dict.add(w);
                        List<String> list = wordToReplyIds.computeIfAbsent(w, k -> new ArrayList<>());
                        list.add(reply.getId());
                    }
                }
            }

            // Every linked account gets the same dictionaries; an account shared by several
            // replies keeps one CachedReplyData, and merge is called on it once per reply.
            for (VipAutoReplyWework wework : replyWework) {
                String weworkId = wework.getWeworkId();
                CachedReplyData cache = cachedReplyData.get(weworkId);
                if (cache == null) {
                    cache = new CachedReplyData();
                    cachedReplyData.put(weworkId, cache);
                }
                cache.merge(accurateMatch, dict, wordToReplyIds, idToReplyMap);
            }
        }

        this.cachedReplyData = merchantDataMap;

        // Logged as a warning after the swap, so skipped ids are visible without failing the load.
        if (CollectionUtils.isNotEmpty(uselessIds)) {
            log.warn("Useless reply ids={}", uselessIds);
        }
    }
}
