package com.kuaike.scrm.common.enums;

/**
 * Kinds of marketing plan, as stored in marketing_plan.type.
 */
public enum PlanType {
    CHANNEL_PLAN(1, "渠道活码"),
    REGION_PLAN(2, "地区活码"),
    ROOM_PLAN(3, "群活码"),
    FRIEND_FISSION_PLAN(4, "好友裂变");

    private final int value;

    private final String desc;

    PlanType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /** The plan type of a stored value, or null when none has it. */
    public static PlanType get(Integer value) {
        for (PlanType type : values()) {
            if (value != null && type.value == value) {
                return type;
            }
        }
        return null;
    }
}
