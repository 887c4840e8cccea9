package com.kuaike.scrm.common.enums;

/**
 * Yes/no flags as stored in the database.
 */
public enum YnEnum {
    NO(0),
    YES(1);

    private final Integer value;

    YnEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
