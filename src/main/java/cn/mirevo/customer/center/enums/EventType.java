/*
 * Event types with int code and label: 1 for a page visit, 2 for watching a live stream.
 */
package cn.mirevo.customer.center.enums;

/**
 * 客户行为事件类型
 */
public enum EventType {
    VISIT_PAGE(1, "访问页面"),
    LIVE(2, "观看直播");

    private final int code;

    private final String desc;

    EventType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
