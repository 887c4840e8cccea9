package cn.mirevo.scrm.weixin.enums.autoreply;

/**
 * How a keyword matches a message: the whole message, or contained in it.
 */
public enum KeywordType {

    FULL(1, "全匹配"),
    FUZZY(2, "半匹配");

    private final int value;
    private final String desc;

    KeywordType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    /** the constant of the value; null when none */
    public static KeywordType getType(Integer value) {
        for (KeywordType t : values()) {
            if (value != null && t.value == value) {
                return t;
            }
        }
        return null;
    }
}
