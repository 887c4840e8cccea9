/*
 * Kinds of SOP task step, each with a stored value and a label; the only kind is adding friends by
 * phone number, with value 1.
 */
package com.kuaike.scrm.common.enums.sop;

/**
 * The kind of a SOP task step.
 */
public enum SopTaskType {
    TEL_ADD_FRIEND(1, "手机号加好友");

    private final int value;
    private final String desc;

    SopTaskType(int value, String desc) {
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
     * Answers TEL_ADD_FRIEND for 1 and null for any other value, null included.
     */
    public static SopTaskType get(Integer value) {
        for (SopTaskType it : values()) {
            if (value != null && it.value == value) {
                return it;
            }
        }
        return null;
    }
}
