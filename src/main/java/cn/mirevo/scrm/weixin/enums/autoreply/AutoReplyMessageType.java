package cn.mirevo.scrm.weixin.enums.autoreply;

/**
 * What an auto-reply sends: text, a material, a news link, a fission task or a template message.
 */
public enum AutoReplyMessageType {

    TEXT(1, "文本"),
    MATERIAL(2, "素材"),
    NEWS(3, "图文链接"),
    OFFICIAL_FISSION(4, "公众号裂变任务"),
    TEMPLATE_MSG(5, "模板消息");

    private final int value;
    private final String desc;

    AutoReplyMessageType(int value, String desc) {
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
    public static AutoReplyMessageType getType(Integer value) {
        for (AutoReplyMessageType t : values()) {
            if (value != null && t.value == value) {
                return t;
            }
        }
        return null;
    }
}
