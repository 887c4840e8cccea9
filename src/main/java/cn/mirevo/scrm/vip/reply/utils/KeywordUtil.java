package cn.mirevo.scrm.vip.reply.utils;

import com.google.common.base.Preconditions;

import org.apache.commons.lang3.StringUtils;

/**
 * Checks of the keywords of replies.
 */
public final class KeywordUtil {

    private KeywordUtil() {
    }

    /** A fuzzy keyword is a comma-separated list of words, none of them blank. */
    public static void validateFuzzyKeyword(String keyword) {
        String[] words = StringUtils.split(keyword, ",");
        Preconditions.checkArgument(words != null && words.length > 0, "关键词不能为空");
        for (String word : words) {
            Preconditions.checkArgument(StringUtils.isNotBlank(word), "关键词不能为空白: " + keyword);
        }
    }
}
