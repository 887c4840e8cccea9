/*
 * Visitor kinds as int code and label: 0 unknown, 1 wework customer, 2 official-account follower.
 */
package cn.mirevo.customer.center.enums;

/**
 * 访客类型
 */
public enum VisitorType {
    UNKNOWN(0, "未知"),
    WEWORK(1, "企微客户"),
    OFFICIAL(2, "公众号粉丝");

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
