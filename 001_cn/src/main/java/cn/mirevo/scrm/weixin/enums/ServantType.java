/*
 * Gives each reception kind, robot, human or adviser, a fixed integer code from 0 to 2, read
 * through getValue.
 */
package cn.mirevo.scrm.weixin.enums;

/**
 * <p>
 * 接待类别
 * </p>
 */
public enum ServantType {

    /** 机器人接待 */
    ROBOT(0),

    /** 人工接待 */
    HUMAN(1),

    /** 顾问接待 */
    ADVISER(2),

    ;

    private int value;

    ServantType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
