/*
 * Maps each auto-reply kind to the integer code kept in reply_type; getValue gives that code for
 * storage.
 */
package cn.mirevo.scrm.vip.reply.enums;

/**
 * Kinds of auto-replies (vip_auto_reply.reply_type).
 */
public enum AutoReplyType {
    KEYWORD_REPLY(1),
    DEFAULT_REPLY(2),
    KEYWORD_TAG_LABEL(3);

    private final int value;

    AutoReplyType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
