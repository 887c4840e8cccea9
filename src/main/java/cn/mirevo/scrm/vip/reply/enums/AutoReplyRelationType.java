package cn.mirevo.scrm.vip.reply.enums;

/**
 * What an auto-reply is bound to (vip_auto_reply.relation_type).
 */
public enum AutoReplyRelationType {
    WEWORK(1);

    private final int value;

    AutoReplyRelationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
