/*
 * The Integer values stored for yes and no flags: YES is 1 and NO is 0.
 */
package com.kuaike.scrm.common.enums;

/**
 * Yes / no flags stored as 1 / 0.
 */
public enum YnEnum {
    YES(1),
    NO(0);

    private final Integer value;

    YnEnum(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
