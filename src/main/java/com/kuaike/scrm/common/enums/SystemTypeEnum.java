package com.kuaike.scrm.common.enums;

/**
 * The systems a package can belong to (package.system_id).
 */
public enum SystemTypeEnum {
    CRM(2);

    private final int value;

    SystemTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
