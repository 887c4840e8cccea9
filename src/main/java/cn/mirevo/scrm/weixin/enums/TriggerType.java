package cn.mirevo.scrm.weixin.enums;

/**
 * What made the program send a fan something: a menu click, or anything else (a reply, a scan).
 */
public enum TriggerType {

    OTHER(0),
    CLICK_MENU(1);

    private final Integer value;

    TriggerType(Integer value) {
        this.value = value;
    }

    public Integer getValue() {
        return value;
    }
}
