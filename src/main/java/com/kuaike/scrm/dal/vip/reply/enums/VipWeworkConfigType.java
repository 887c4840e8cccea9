package com.kuaike.scrm.dal.vip.reply.enums;

/**
 * What a hosted account is bound to in vip_auto_reply_wework.
 */
public enum VipWeworkConfigType {
    KEYWORD_REPLY(1);

    private final int value;

    VipWeworkConfigType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
