package cn.mirevo.customer.center.enums;

/**
 * Pay states of an order and of its payments.
 */
public enum PayStatusEnum {
    UNPAID(1, "待支付"),
    PART_PAID(2, "部分支付"),
    PAID(3, "已支付"),
    CLOSED(4, "订单已关闭"),
    REFUND(5, "已退款"),
    TIMEOUT(6, "支付超时");

    private final int value;

    private final String desc;

    PayStatusEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /** The state of a code, null for none. */
    public static PayStatusEnum get(Integer value) {
        for (PayStatusEnum status : values()) {
            if (value != null && status.value == value) {
                return status;
            }
        }
        return null;
    }
}
