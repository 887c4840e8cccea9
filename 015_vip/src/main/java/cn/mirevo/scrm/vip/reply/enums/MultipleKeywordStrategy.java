/*
 * Enum of the two strategies for when several keywords match, each with an integer code and a
 * description. A static cache keyed by code, filled once when the class loads, backs getType.
 */
package cn.mirevo.scrm.vip.reply.enums;

import java.util.HashMap;
import java.util.Map;

public enum MultipleKeywordStrategy {
    /**
     * 1：回复菜单选项供用户选择
     */
    REPLY_OPTION(1, "回复菜单选项供用户选择"),

    /**
     * 2：回复最近一条
     */
    REPLY_NEAREST_ONE(2, "回复最近一条");

    private static final Map<Integer, MultipleKeywordStrategy> CACHE = new HashMap<>();
    static {
        for (MultipleKeywordStrategy e : values()) {
            CACHE.put(e.getValue(), e);
        }
    }

    private final int value;
    private final String desc;

    MultipleKeywordStrategy(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * A null or unknown code returns null rather than throwing.
     */
    public static MultipleKeywordStrategy getType(Integer type) {
        return CACHE.get(type);
    }

}
