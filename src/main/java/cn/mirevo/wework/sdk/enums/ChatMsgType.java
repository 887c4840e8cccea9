/*
 * Lists the chat message types, each bound to its lowercase msgtype string.
 */
package cn.mirevo.wework.sdk.enums;

/**
 * Types of WeChat Work chat messages (msgtype).
 */
public enum ChatMsgType {
    TEXT("text"),
    IMAGE("image"),
    VOICE("voice"),
    VIDEO("video"),
    EMOTION("emotion"),
    FILE("file"),
    LINK("link"),
    LOCATION("location"),
    CARD("card");

    /**
     * name() is uppercase, so any match against ChatMsg.msgType must use this value.
     */
    private final String value;

    ChatMsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
