package cn.mirevo.customer.center.enums;

/**
 * 退款状态
 */
public enum RefundStatusEnum {
    REFUNDED(1, "已退款");

    private final int value;

    private final String desc;

    RefundStatusEnum(int value, String desc) {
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
