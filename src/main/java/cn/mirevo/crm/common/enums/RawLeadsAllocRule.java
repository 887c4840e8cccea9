/*
 * Lead allocation rules, each an int code with a label; INNER_SYSTEM, code 1, is the only
 * constant.
 */
package cn.mirevo.crm.common.enums;

/**
 * 线索分配规则
 */
public enum RawLeadsAllocRule {
    INNER_SYSTEM(1, "系统内分配");

    private final int value;

    private final String desc;

    RawLeadsAllocRule(int value, String desc) {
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
