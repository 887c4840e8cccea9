/*
 * Maps authorization codes 0 and 1 to status constants, exposes each code and label, and turns a
 * stored code back into a constant through getByValue.
 */
package cn.mirevo.scrm.weixin.enums;

import com.google.common.collect.ImmutableMap;
import com.kuaike.common.enums.EnumService;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <p>
 * 授权状态(即公众号授权状态)
 * </p>
 */
public enum AuthStatus implements EnumService {
    
    /**
     * 未授权
     */
    UNAUTHORIZED(0, "未授权"),
    
    /**
     * 已授权
     */
    AUTHORIZED(1, "已授权");
    
    private Integer value;
    private String desc;
    
    private static Map<Integer, AuthStatus> map;
    
    static {
        // Runs after the constants are created, so values() is complete; the immutable copy keeps
        // the lookup from being altered, and a repeated code would make toMap throw at class load.
        map = ImmutableMap.copyOf(Arrays.stream(AuthStatus.values()).collect(Collectors.toMap(AuthStatus::getValue, Function.identity())));
    }
    
    AuthStatus(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }
    
    public String getDesc() {
        return desc;
    }

    public static AuthStatus getByValue(Integer value) {
        return map.get(value);
    }
}
