/*
 * Whether something may repeat, stored as an int: 0 means unrepeatable and 1 means repeatable.
 */
package cn.mirevo.scrm.weixin.recommend.common.enums;

public enum RepeatableEnum {
    UNREPEATABLE(0), REPEATABLE(1);

    private final int type;

    RepeatableEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
