package cn.mirevo.customer.center.enums.electricity;

/**
 * Status of a customer-centre order.
 */
public enum OrderStatusEnum {
    WAIT_PAY(1, "待支付"),
    HAD_PAY(2, "已支付"),
    WAIT_DELIVERY(3, "待发货"),
    SUCCESSED(4, "已成功"),
    PARTIAL_PAY(5, "部分支付");

    private final int value;
    private final String desc;

    OrderStatusEnum(int value, String desc) {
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
