/*
 * Status codes of one phone-number friend request: 0 waiting to apply, 1 applied, and then the
 * outcomes 2 added, 3 failed or 4 expired.
 */
package com.kuaike.scrm.common.enums;

/**
 * The state of adding one phone number as a friend.
 */
public enum TelAddFriendStatus {
    TOBE_APPLY(0, "待申请"),
    APPLY_ING(1, "已申请"),
    SUCCESS(2, "添加成功"),
    FAILED(3, "添加失败"),
    EXPIRE(4, "已过期");

    private final int status;
    private final String desc;

    TelAddFriendStatus(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Finds the constant by code. Null or an unmatched code such as 5 answers null, so callers
     * must handle a missing status.
     */
    public static TelAddFriendStatus getTelAddFriendStatus(Integer status) {
        for (TelAddFriendStatus it : values()) {
            if (status != null && it.status == status) {
                return it;
            }
        }
        return null;
    }
}
