/*
 * Gives a fan chat session's open and closed states the integer codes 0 and 1.
 */
package cn.mirevo.scrm.weixin.enums;

/**
 * <p>
 * 粉丝聊天状态
 * </p>
 */
public enum SessionStatus {

    OPEN(0),

    CLOSE(1),

    ;

    private int value;

    SessionStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
