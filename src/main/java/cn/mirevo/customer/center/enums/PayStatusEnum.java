package cn.mirevo.customer.center.enums;

/**
 * 订单支付状态
 */
public enum PayStatusEnum {
    PAID(1, "已支付");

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
}
