/*
 * Activity mode, stored as the int from getValue: MULTIPLE is 0 and SINGLE is 1.
 */
package cn.mirevo.scrm.weixin.recommend.common.enums;

public enum ActivityMode {
    MULTIPLE(0), SINGLE(1);

    private final int value;

    ActivityMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
