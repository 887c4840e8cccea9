package cn.mirevo.customer.center.enums;

/**
 * How a refund is paid: back the way the order was paid, or by transfer.
 */
public enum RefundTypeEnum {
    WAY_BACK(1, "原路退回"),
    TRANSFER(2, "转账退款");

    private final int value;

    private final String desc;

    RefundTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
