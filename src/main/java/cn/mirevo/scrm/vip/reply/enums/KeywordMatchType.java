package cn.mirevo.scrm.vip.reply.enums;

/**
 * How a keyword matches: the whole message, or any of its comma-separated words inside it.
 */
public enum KeywordMatchType {
    ACCURATE(1),
    FUZZY(2);

    private final int value;

    KeywordMatchType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
