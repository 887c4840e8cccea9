package cn.mirevo.pay.business.status;

/**
 * The audit states of a refund or transfer at the pay centre.
 */
public enum RefundHeaderStatus {
    WAIT_AUDIT(1, "待审核"),
    PROCESSING(2, "处理中"),
    SUCCESS(3, "成功"),
    FAIL(4, "失败"),
    REFUSED(5, "已拒绝"),
    MARKED(6, "已标记线下处理");

    private final int value;

    private final String desc;

    RefundHeaderStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /** The status of a code, null for none. */
    public static RefundHeaderStatus get(Integer value) {
        for (RefundHeaderStatus status : values()) {
            if (value != null && status.value == value) {
                return status;
            }
        }
        return null;
    }
}
