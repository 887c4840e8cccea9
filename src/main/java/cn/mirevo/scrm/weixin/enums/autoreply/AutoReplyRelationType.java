/*
 * Gives the owner of an auto-reply an int code and a Chinese label. OFFICIAL_ACCOUNT, code 1, is
 * the only constant.
 */
package cn.mirevo.scrm.weixin.enums.autoreply;

/**
 * What an auto-reply belongs to.
 */
public enum AutoReplyRelationType {

    OFFICIAL_ACCOUNT(1, "公众号");

    private final int value;
    private final String desc;

    AutoReplyRelationType(int value, String desc) {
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
