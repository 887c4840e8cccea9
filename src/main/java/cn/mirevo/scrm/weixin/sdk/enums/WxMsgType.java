/*
 * Ties each constant to WeChat's MsgType string; get looks a constant up by that string.
 */
package cn.mirevo.scrm.weixin.sdk.enums;

/**
 * 消息类型，value 是微信接口中的 MsgType
 */
public enum WxMsgType {
    Text("text"),
    Image("image"),
    Voice("voice"),
    Video("video"),
    ShortVideo("shortvideo"),
    News("news"),
    MpNews("mpnews"),
    MpVideo("mpvideo");

    private final String value;

    WxMsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The type whose value is the given MsgType, or null.
     */
    public static WxMsgType get(String value) {
        // equals is called on the constant's value, so a null argument matches nothing and yields
        // null; get("shortvideo") returns ShortVideo.
        for (WxMsgType type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
