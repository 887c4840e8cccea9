/*
 * Refund states with int codes 0 to 6, where NONE is 0. Codes 1–2 are pending or in progress, 3–4
 * partial or full, and 5–6 failed or refused. No lookup method exists here, so callers compare
 * getValue.
 */
package cn.mirevo.customer.center.enums;

/**
 * Refund states of an order and of its refunds.
 */
public enum RefundStatusEnum {
    NONE(0, "无退款"),
    WAIT_REFUND(1, "待退款"),
    REFUNDING(2, "退款中"),
    PART_REFUND(3, "部分退款"),
    REFUNDED(4, "已退款"),
    FAIL(5, "退款失败"),
    REFUSE(6, "拒绝退款");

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
