/*
 * Enum of the reply kinds for friend messages. Each constant carries an integer code, an
 * AutoReplyType group, a lowercase desc key and a display label. Two static maps, filled once when
 * the class loads, let callers resolve a constant from its code or from its desc key. Lookups of
 * unknown keys return null instead of throwing.
 */
package cn.mirevo.scrm.vip.reply.enums;

import com.google.common.collect.Maps;

import java.util.Map;

public enum FriendMsgReplyType {
    KEYWORD(1, AutoReplyType.KEYWORD_REPLY, "keyword", "关键词"),
    DEFAULT(2, AutoReplyType.DEFAULT_REPLY, "default", "默认"),
    IMAGE(3, AutoReplyType.DEFAULT_REPLY, "image", "图片"),
    VIDEO(4, AutoReplyType.DEFAULT_REPLY, "video", "视频"),
    VOICE(5, AutoReplyType.DEFAULT_REPLY, "voice", "语音"),
    FILE(6, AutoReplyType.DEFAULT_REPLY, "file", "文件"),
    MINI_PROGRAM(7, AutoReplyType.KEYWORD_TAG_LABEL, "mini_program","小程序"),
    LINK_CARD(8, AutoReplyType.KEYWORD_TAG_LABEL, "link", "链接");

    /**
     * Codes and desc keys are distinct across the constants as declared, so no put overwrites
     * another. A repeated key would silently keep the later constant.
     */
    static Map<Integer, FriendMsgReplyType> valueMap = Maps.newHashMap();
    static Map<String, FriendMsgReplyType> descMap = Maps.newHashMap();
    static {
        // Enum constants are built before this static block runs, so values() already holds all
        // eight.
        for (FriendMsgReplyType e : values()) {
            valueMap.put(e.getValue(), e);
            descMap.put(e.getDesc(), e);
        }
    }

    private final int value;
    private final AutoReplyType replyType;
    private final String desc;
    /**
     * getName() returns this label. The inherited name() still returns the constant identifier,
     * for example "IMAGE".
     */
    private final String name;

    FriendMsgReplyType(int value, AutoReplyType replyType, String desc, String name) {
        this.value = value;
        this.replyType = replyType;
        this.desc = desc;
        this.name = name;
    }

    public int getValue() {
        return value;
    }


    public AutoReplyType getReplyType() {
        return replyType;
    }



    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

    /**
     * A null or unknown code yields null. For example, getType(3) gives IMAGE and getType(9) gives
     * null.
     */
    public static FriendMsgReplyType getType(Integer type) {
        return valueMap.get(type);
    }
    /**
     * The match is exact and case-sensitive: "image" gives IMAGE, while "Image" gives null.
     */
    public static FriendMsgReplyType getType(String type) {
        return descMap.get(type);
    }
}
