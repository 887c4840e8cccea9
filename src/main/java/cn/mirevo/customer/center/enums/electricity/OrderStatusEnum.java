package cn.mirevo.customer.center.enums.electricity;

/**
 * Status of a customer-centre order. The numbers are those of {@link PayOrderStatusEnum} for the
 * same states (the order centre keeps one order status; 4 and 5 are its refund states).
 */
public enum OrderStatusEnum {
    WAIT_PAY(1, "待支付"),
    PARTIAL_PAY(2, "部分支付"),
    HAD_PAY(3, "已支付"),
    WAIT_DELIVERY(6, "待发货"),
    SUCCESSED(7, "已成功");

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
