package com.kuaike.scrm.common.enums;

/**
 * Kinds of messages the pages send.
 */
public enum JsMsgType {
    TEXT(1),
    IMAGE(2),
    VOICE(3),
    VIDEO(4),
    NEWS(5),
    MINI_PROGRAM(6),
    FILE(7),
    MEETING(8),
    FRIEND_FISSION_WORDS(9);

    private final Integer value;

    JsMsgType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }

    /** The kind with this value, or null. */
    public static JsMsgType get(Integer value) {
        for (JsMsgType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
