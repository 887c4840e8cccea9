/*
 * Reads each business's reply settings through SettingService, falling back to defaults, and turns
 * them into reply decisions: whether the current clock time is inside a rest window, randomized
 * send delays, on/off switches, deduplication windows and keyword-matching strategies. isRestTime
 * checks the enable flag first, then resolves the begin and end times, formats the current time as
 * "HH:mm" on the shared formatter, and hands all three strings to between. The two strategy
 * getters map a stored integer to a MultipleKeywordStrategy and fall back to REPLY_OPTION when the
 * lookup yields null or throws.
 */
package cn.mirevo.scrm.vip.reply.service.impl;

import cn.mirevo.scrm.vip.reply.enums.MultipleKeywordStrategy;
import cn.mirevo.scrm.vip.reply.service.ReplySettingService;

import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.vip.dto.enums.SystemParamName;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ReplySettingServiceImpl implements ReplySettingService {
    private static final Logger log = LoggerFactory.getLogger(ReplySettingServiceImpl.class);
    /**
     * One SecureRandom instance serves every call to the two interval getters.
     */
    private final Random rand = new SecureRandom();
    /**
     * The deduplication window used by both the group and friend getters when a business has no
     * value stored.
     */
    private static final int DEFAULT_DEDUPLICATE_TIME = 60;
    /**
     * The friend strategy default is taken from the enum's own value for REPLY_NEAREST_ONE, not a
     * literal like the group getter's 1.
     */
    private static final int DEFAULT_MULTIPLY_KEYWORD_STRATEGY = MultipleKeywordStrategy.REPLY_NEAREST_ONE.getValue();

    @Autowired
    private SettingService settingService;

    /**
     * Property defaults are used only when the business has no stored begin or end time of its
     * own.
     */
    @Value("${minSystemRestTime:22:00}")
    private String minSystemRestTime;
    @Value("${maxSystemRestTime:24:00}")
    private String maxSystemRestTime;

    /**
     * SimpleDateFormat is not thread-safe and this singleton service shares one instance, so every
     * format call locks on it.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    public boolean isRestTime(Long bizId) {
        if (!isSystemRestEnabled(bizId)) {
            return false;
        }
        String begin = settingService.getStringOrDefault(bizId, SystemParamName.MIN_SYSTEM_REST_TIME.getKey(),
                minSystemRestTime);
        String end = settingService.getStringOrDefault(bizId, SystemParamName.MAX_SYSTEM_REST_TIME.getKey(),
                maxSystemRestTime);

        // A blank value, such as an empty string stored for the business, turns rest time off
        // instead of reaching the string comparison.
        if (StringUtils.isAnyBlank(begin, end)) {
            log.warn("No rest time found, bizId={}, begin={}, end={}", bizId, begin, end);
            return false;
        }

        String now;
        synchronized (formatter) {
            now = formatter.format(new Date());
        }
        // The comparison works on strings because zero-padded "HH:mm" values sort in time order;
        // "24:00" as an end sorts after every real time up to "23:59".
        return between(bizId, now, begin, end);
    }

    /*
     *               now
     *               between
     *             /        \
     *      ----e-----b---------e----
     *             \        /
     *         between  now
     */
    private boolean between(Long bizId, String now, String begin, String end) {
        // begin after end means the window wraps past midnight. With begin 22:00 and end 06:00,
        // 03:00 is not both before 22:00 and after 06:00, so it counts as rest, while 12:00 is
        // both and returns false.
        int cp = begin.compareTo(end);
        if (cp > 0) {
            if (now.compareTo(begin) < 0 && now.compareTo(end) > 0) {
                return false;
            }
        } else {
            // For a same-day window both ends are inclusive. With 22:00 to 24:00, now 23:15
            // passes, while 21:59 fails the begin test.
            if (now.compareTo(begin) < 0 || now.compareTo(end) > 0) {
                return false;
            }
        }

        log.info("It's rest time, bizId={}, now={}, begin={}, end={}", bizId, now, begin, end);
        return true;
    }

    /**
     * Defaults to true, so rest time applies unless a business explicitly turns it off.
     */
    private boolean isSystemRestEnabled(Long bizId) {
        return settingService.getBooleanOrDefault(bizId, SystemParamName.SYSTEM_REST_ENABLED.getKey(), true);
    }

    /**
     * 好友回复 获取间隔时间
     * @param bizId bizId
     * @return
     */
    @Override
    public Integer getFriendSendIntervalTime(Long bizId) {
        int minInterval = settingService.getIntegerOrDefault(bizId, SystemParamName.MIN_FRIEND_WELCOME_INTERVAL.getKey(),
                3);
        int maxInterval = settingService.getIntegerOrDefault(bizId, SystemParamName.MAX_FRIEND_WELCOME_INTERVAL.getKey(),
                10);
        // Returning min here also keeps nextInt from getting a zero or negative bound, which would
        // throw IllegalArgumentException.
        if (maxInterval <= minInterval) {
            return minInterval;
        }

        // nextInt excludes its bound, so the defaults 3 and 10 give a value from 3 to 9, never 10.
        return minInterval + rand.nextInt(maxInterval - minInterval);
    }

    /**
     * 群回复/入群欢迎语 获取间隔时间
     * @param bizId bizId
     * @return
     */
    @Override
    public Integer getGroupSendIntervalTime(Long bizId) {
        int minInterval = settingService.getIntegerOrDefault(bizId,
                SystemParamName.MIN_CHAT_ROOM_WELCOME_INTERVAL.getKey(),
                30);
        int maxInterval = settingService.getIntegerOrDefault(bizId,
                SystemParamName.MAX_CHAT_ROOM_WELCOME_INTERVAL.getKey(),
                50);
        if (maxInterval <= minInterval) {
            return minInterval;
        }

        // With the defaults 30 and 50 the result falls between 30 and 49.
        return minInterval + rand.nextInt(maxInterval - minInterval);
    }

    /**
     * 获取人数间隔
     * @param bizId bizId
     * @return
     */
    @Override
    public Integer getMemberIntervalNum(Long bizId) {
        return settingService.getIntegerOrDefault(bizId, SystemParamName.CHAT_ROOM_WELCOME_INTERVAL_NUM.getKey(), 3);
    }

    /**
     * These boolean switches all default to false when the business has not set them.
     */
    @Override
    public boolean isAtMember(Long bizId) {
        return settingService.getBooleanOrDefault(bizId, SystemParamName.GROUP_REPLY_SHOULD_AT_MEMBER.getKey(), false);
    }

    @Override
    public boolean isReferText(Long bizId) {
        return settingService.getBooleanOrDefault(bizId, SystemParamName.GROUP_REPLY_CONTAINS_QUESTION.getKey(), false);
    }

    @Override
    public boolean isReferFriendText(Long bizId) {
        return settingService.getBooleanOrDefault(bizId, SystemParamName.FRIEND_REPLY_CONTAINS_QUESTION.getKey(), false);
    }

    @Override
    public boolean needAtRobot(Long bizId) {
        return settingService.getBooleanOrDefault(bizId, SystemParamName.GROUP_REPLY_NEED_AT_ROBOT.getKey(), false);
    }

    @Override
    public MultipleKeywordStrategy getGroupMultipleKeywordStrategy(Long bizId) {
        Integer value = settingService.getIntegerOrDefault(bizId,
                SystemParamName.GROUP_MULTIPLE_KEYWORD_STRATEGY.getKey(),
                1);
        MultipleKeywordStrategy strategy;
        // Both outcomes get the same fallback, so callers always receive a non-null strategy. An
        // unknown integer yields null from getType, and a failure inside getType is caught.
        try {
            strategy = MultipleKeywordStrategy.getType(value);
            if (strategy == null) {
                strategy = MultipleKeywordStrategy.REPLY_OPTION;
                log.warn("Unsupported gruop multiple keyword strategy, value={}, bizId={}", value, bizId);
            }
        } catch (Exception e) {
            strategy = MultipleKeywordStrategy.REPLY_OPTION;
            log.warn("Failed parsing gruop multiple keyword strategy, value={}, bizId={}", value, bizId);
        }
        return strategy;
    }

    @Override
    public boolean getGroupReplyDeduplicateEnabled(Long bizId) {
        return settingService.getBooleanOrDefault(bizId,SystemParamName.GROUP_REPLY_DEDUPLICATE_ENABLED.getKey(),
                false);
    }

    @Override
    public Integer getGroupReplyDeduplicateTime(Long bizId) {
        return settingService.getIntegerOrDefault(bizId, SystemParamName.GROUP_REPLY_DEDUPLICATE_TIME.getKey(),
                DEFAULT_DEDUPLICATE_TIME);
    }

    @Override
    public MultipleKeywordStrategy getFriendMultipleKeywordStrategy(Long bizId) {
        Integer value = settingService.getIntegerOrDefault(bizId,
                SystemParamName.FRIEND_MULTIPLE_KEYWORD_STRATEGY.getKey(),
                DEFAULT_MULTIPLY_KEYWORD_STRATEGY);
        MultipleKeywordStrategy strategy;
        try {
            strategy = MultipleKeywordStrategy.getType(value);
            if (strategy == null) {
                strategy = MultipleKeywordStrategy.REPLY_OPTION;
                log.warn("Unsupported friend multiple keyword strategy, value={}, bizId={}", value, bizId);
            }
        } catch (Exception e) {
            strategy = MultipleKeywordStrategy.REPLY_OPTION;
            log.warn("Failed parsing friend multiple keyword strategy, value={}, bizId={}", value, bizId);
        }
        return strategy;
    }

    @Override
    public boolean getFriendReplyDeduplicateEnabled(Long bizId) {
        return settingService.getBooleanOrDefault(bizId, SystemParamName.FRIEND_REPLY_DEDUPLICATE_ENABLED.getKey(),
                false);
    }

    @Override
    public Integer getFriendReplyDeduplicateTime(Long bizId) {
        return settingService.getIntegerOrDefault(bizId, SystemParamName.FRIEND_REPLY_DEDUPLICATE_TIME.getKey(),
                DEFAULT_DEDUPLICATE_TIME);
    }
}
