package cn.mirevo.customer.center.enums.electricity;

/**
 * Where a payment of an order was made.
 */
public enum PlatformEnum {
    SCRM(1);

    private final int value;

    PlatformEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
