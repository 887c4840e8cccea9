package com.kuaike.scrm.common.enums.addfriend;

/**
 * What to do with numbers whose CRM lead is bound to a user not chosen.
 */
public enum FilteredLeadsEnum {
    NOT_ADD(0, "不添加"),
    RANDOM_ADD(1, "随机添加");

    private final int value;
    private final String desc;

    FilteredLeadsEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static FilteredLeadsEnum get(Integer value) {
        for (FilteredLeadsEnum it : values()) {
            if (value != null && it.value == value) {
                return it;
            }
        }
        return null;
    }
}
