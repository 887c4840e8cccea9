/*
 * Activity lifecycle states, stored as ints 0 to 5 in declaration order, from WAIT through DELETE.
 */
package cn.mirevo.scrm.weixin.recommend.common.enums;

public enum ActivityStatus {
    WAIT(0), PROCESSING(1), FINISHED(2), EXPIRED(3), FORBBIDEN(4), DELETE(5);

    private final int status;

    ActivityStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
