package cn.mirevo.scrm.weixin.sdk.enums;

/**
 * 素材/媒体类型, value 是微信接口中的 type. News stands for an image inside a news article
 * (uploadimg), Tmp_image for a temporary image; neither is a WeChat type name.
 */
public enum WxMediaType {
    Image("image"),
    Voice("voice"),
    Video("video"),
    Thumb("thumb"),
    News("news"),
    Tmp_image("tmp_image");

    private final String value;

    WxMediaType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
