/*
 * Answer codes of the device platform, each an int with a label. getInstance maps a received code
 * back to a constant.
 */
package cn.mirevo.link.common_dto.dto;

/**
 * The device platform's answer codes.
 */
public enum ResponseCodeType {
    SUCCESS(0, "成功"),
    WEWORK_OFFLINE(2, "企业微信不在线"),
    ANDROID_PROCESS_ERROR(3, "设备处理异常");

    private final int code;
    private final String desc;

    ResponseCodeType(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Scans every constant in order and returns the first whose code matches. An unknown code
     * gives null; for example getInstance(1) is null because no constant uses 1.
     */
    public static ResponseCodeType getInstance(int code) {
        for (ResponseCodeType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
