package com.kuaike.scrm.common.enums;

/**
 * The system's own channels, found in the channel table by their code.
 */
public enum SysChannelEnum {
    QY_WEIXIN("qy_weixin", "企业微信");

    private final String code;

    private final String desc;

    SysChannelEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
