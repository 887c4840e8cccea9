/*
 * Keys of business settings for deleting friends, each mapped to its stored parameter name, e.g.
 * MAX_DEL_FRIENDS_INTERVAL to maxDelFriendsInterval; getName gives the name to look up.
 */
package com.kuaike.scrm.common.enums;

/**
 * A business's settings (rows of system_param) by name.
 */
public enum SettingEnum {
    MIN_DEL_FRIENDS_INTERVAL("minDelFriendsInterval"),
    MAX_DEL_FRIENDS_INTERVAL("maxDelFriendsInterval"),
    EVERY_DAY_DEL_FRIENDS_UPPER_LIMIT("everyDayDelFriendsUpperLimit"),
    MIN_DEL_FRIENDS_LIMIT_COUNT("minDelFriendsLimitCount");

    private final String name;

    SettingEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
