/*
 * Lead sources as an int code plus label; SCRM_SYNC with code 1 is the only constant.
 */
package cn.mirevo.crm.common.enums;

/**
 * 线索来源
 */
public enum SourceType {
    SCRM_SYNC(1, "SCRM同步");

    private final int value;

    private final String desc;

    SourceType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
