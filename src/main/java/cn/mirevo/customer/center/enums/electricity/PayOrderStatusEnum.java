/*
 * Order-centre order states with codes 1 to 5. Codes 1–3 run unpaid through paid. Codes 4 and 5
 * are partial and full refund, which sit in the same status field.
 */
package cn.mirevo.customer.center.enums.electricity;

/**
 * States of an order of the order centre.
 */
public enum PayOrderStatusEnum {
    WAIT_PAY(1, "待支付"),
    PARTIAL_PAY(2, "部分支付"),
    HAD_PAY(3, "已支付"),
    PARTIAL_REFUND(4, "部分退款"),
    REFUNDED(5, "已退款");

    private final int value;

    private final String desc;

    PayOrderStatusEnum(int value, String desc) {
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
