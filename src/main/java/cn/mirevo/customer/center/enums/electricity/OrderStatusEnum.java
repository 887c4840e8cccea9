package cn.mirevo.customer.center.enums.electricity;

/**
 * 电商订单状态
 */
public enum OrderStatusEnum {
    HAD_PAY(1, "已支付"),
    WAIT_DELIVERY(2, "待发货"),
    SUCCESSED(3, "已完成");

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
