/*
 * Each constant holds its stored key, which is the constant name written in camelCase, e.g.
 * GROUP_REPLY_DEDUPLICATE_TIME to groupReplyDeduplicateTime. No lookup from a stored key back to a
 * constant exists here, so reading a setting row means comparing its name against getKey.
 */
package com.kuaike.scrm.vip.dto.enums;

/**
 * Names of the per-business settings of the hosted accounts' replies (system_setting.name).
 */
public enum SystemParamName {
    SYSTEM_REST_ENABLED("systemRestEnabled"),
    MIN_SYSTEM_REST_TIME("minSystemRestTime"),
    MAX_SYSTEM_REST_TIME("maxSystemRestTime"),
    MIN_FRIEND_WELCOME_INTERVAL("minFriendWelcomeInterval"),
    MAX_FRIEND_WELCOME_INTERVAL("maxFriendWelcomeInterval"),
    MIN_CHAT_ROOM_WELCOME_INTERVAL("minChatRoomWelcomeInterval"),
    MAX_CHAT_ROOM_WELCOME_INTERVAL("maxChatRoomWelcomeInterval"),
    CHAT_ROOM_WELCOME_INTERVAL_NUM("chatRoomWelcomeIntervalNum"),
    GROUP_REPLY_SHOULD_AT_MEMBER("groupReplyShouldAtMember"),
    GROUP_REPLY_CONTAINS_QUESTION("groupReplyContainsQuestion"),
    FRIEND_REPLY_CONTAINS_QUESTION("friendReplyContainsQuestion"),
    GROUP_REPLY_NEED_AT_ROBOT("groupReplyNeedAtRobot"),
    GROUP_MULTIPLE_KEYWORD_STRATEGY("groupMultipleKeywordStrategy"),
    GROUP_REPLY_DEDUPLICATE_ENABLED("groupReplyDeduplicateEnabled"),
    GROUP_REPLY_DEDUPLICATE_TIME("groupReplyDeduplicateTime"),
    FRIEND_MULTIPLE_KEYWORD_STRATEGY("friendMultipleKeywordStrategy"),
    FRIEND_REPLY_DEDUPLICATE_ENABLED("friendReplyDeduplicateEnabled"),
    FRIEND_REPLY_DEDUPLICATE_TIME("friendReplyDeduplicateTime");

    /**
     * The persisted name: changing it detaches the constant from rows already stored under the old
     * name, while renaming the constant itself changes nothing in the table.
     */
    private final String key;

    SystemParamName(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
