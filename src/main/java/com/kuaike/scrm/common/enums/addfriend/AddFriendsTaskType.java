package com.kuaike.scrm.common.enums.addfriend;

/**
 * Whether phone numbers are added by the member (normal) or by the hosted account (enhanced).
 */
public enum AddFriendsTaskType {
    NORMAL_ADD(0, "普通加好友"),
    ENHANCE_ADD(1, "增强版加好友");

    private final int value;
    private final String desc;

    AddFriendsTaskType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static AddFriendsTaskType get(Integer value) {
        for (AddFriendsTaskType it : values()) {
            if (value != null && it.value == value) {
                return it;
            }
        }
        return null;
    }
}
