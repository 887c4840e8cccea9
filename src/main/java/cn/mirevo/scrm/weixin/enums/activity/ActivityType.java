/*
 * Gives each prize kind a fixed int code, read through getValue: ELECTRONIC is 0 and PHYSICS is 1.
 */
package cn.mirevo.scrm.weixin.enums.activity;

/**
 * 裂变活动阶段的奖品类型
 */
public enum ActivityType {
    ELECTRONIC(0),
    PHYSICS(1);

    private final int value;

    ActivityType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
