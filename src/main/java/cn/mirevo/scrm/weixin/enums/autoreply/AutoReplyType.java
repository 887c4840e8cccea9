package cn.mirevo.scrm.weixin.enums.autoreply;

/**
 * When an auto-reply answers: on a subscribe, on any message, on a keyword.
 */
public enum AutoReplyType {

    SUBSCRIBED_REPLY(1, "被关注回复"),
    DEFAULT_REPLY(2, "收到消息回复"),
    KEY_WORD_REPLY(3, "关键词回复");

    private final int value;
    private final String desc;

    AutoReplyType(int value, String desc) {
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
