/*
 * Pairs each material kind with the lower-case code stored for it and a Chinese label. getType
 * returns the code, so IMAGE gives "image".
 */
package cn.mirevo.scrm.weixin.material.enums;

/**
 * Material types of the platform's material library (OfficialMaterial.mType).
 */
public enum MaterialType {

    TEXT("text", "文本"),
    IMAGE("image", "图片"),
    VOICE("voice", "音频"),
    VIDEO("video", "视频"),
    FILE("file", "文件"),
    NEWS("news", "图文");

    private final String type;
    private final String desc;

    MaterialType(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }
}
