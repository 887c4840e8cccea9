package cn.mirevo.scrm.vip.enums;

/**
 * Whether a message passed on to a merchant's callback was delivered.
 */
public enum MsgReportStatus {
    WAIT(0),
    SUCCCESS(1),
    FAIL(2);

    private final int status;

    MsgReportStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
