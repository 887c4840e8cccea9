package cn.mirevo.customer.center.enums;

/**
 * 访客类型
 */
public enum VisitorType {
    WEWORK(1, "企微客户");

    private final int value;

    private final String desc;

    VisitorType(int value, String desc) {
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
