/*
 * Lists send states by string codes that match the constant names, and turns a stored code back
 * into a constant through an immutable map.
 */
package cn.mirevo.scrm.weixin.enums;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 发送状态
 * </p>
 */
public enum SendStatus {

    /** 发送成功 */
    SEND_SUCCESS("SEND_SUCCESS", "发送成功"),

    /** 发送中 */
    SENDING("SENDING", "发送中"),

    /** 发送失败 */
    SEND_FAIL("SEND_FAIL", "发送失败"),
    /**
     * 已删除
     */
    DELETE("DELETE", "已删除"),

    /**
     * 待发送
     */
    WAITTING_SEND("WAITTING_SEND", "待发送"),
    /**
     * 取消发送
     */
    CALLBACK("CALLBACK", "取消发送"),
    /**
     * 已发送
     */
    SENDED("SENDED", "已发送"),
    ;

    private String value;
    private String desc;

    /**
     * Copied into an ImmutableMap so the lookup cannot be changed after class load; a repeated
     * code would make toMap throw.
     */
    private static Map<String, SendStatus> cache = ImmutableMap.copyOf(Arrays.stream(SendStatus.values()).collect(Collectors.toMap(SendStatus::getValue, Function.identity())));

    SendStatus(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }

    public static SendStatus getByValue(String value) {
        // Null, empty and whitespace-only codes give null; other codes must match exactly, so
        // "sending" also gives null.
        if (StringUtils.isBlank(value)) {
            return null;
        }
        return cache.get(value);
    }
}
