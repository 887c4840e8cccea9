/*
 * Outcome of an op as an int: waiting 0, success 1, fail 2. SendResult's status holds one of
 * these.
 */
package cn.mirevo.scrm.weixin.recommend.common.enums;

public enum OpStatus {
    WAITING(0), SUCCESS(1), FAIL(2);

    private final int status;

    OpStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
