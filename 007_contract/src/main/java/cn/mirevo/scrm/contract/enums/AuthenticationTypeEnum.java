/*
 * Maps the stored integer codes 1 and 2 to the two authentication kinds, each exposing its code
 * and Chinese label through EnumService; a static map built when the class loads turns a stored
 * code back into its constant.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 认证类型
 */
public enum AuthenticationTypeEnum implements EnumService {
    PERSONAL(1, "个人"),
    CORP(2, "企业");

    private int id;
    private String desc;

    AuthenticationTypeEnum(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return id;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    private static final Map<Integer, AuthenticationTypeEnum> CACHE = new HashMap<>(3);
    static {
        for (AuthenticationTypeEnum item : AuthenticationTypeEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    /**
     * Any code other than 1 or 2 gives null, e.g. get(3) is null, so callers must check before
     * use.
     */
    public static AuthenticationTypeEnum get(int status) {
        return CACHE.get(status);
    }
}
