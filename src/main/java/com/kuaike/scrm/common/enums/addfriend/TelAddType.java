/*
 * Codes for where an add-friend task's numbers come from: 1 spreadsheet import, 2 leads import, 3
 * one-click add, 4 group members.
 */
package com.kuaike.scrm.common.enums.addfriend;

/**
 * Where the phone numbers of an add-friend task come from.
 */
public enum TelAddType {
    EXCEL(1, "表格导入"),
    LEADS(2, "线索导入"),
    ONE_CLICK(3, "一键加好友"),
    VIP_CHAT_ROOM(4, "群成员添加");

    private final int value;
    private final String desc;

    TelAddType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Lookup by code that answers null for null or for an unknown code such as 5.
     */
    public static TelAddType get(Integer value) {
        for (TelAddType it : values()) {
            if (value != null && it.value == value) {
                return it;
            }
        }
        return null;
    }
}
