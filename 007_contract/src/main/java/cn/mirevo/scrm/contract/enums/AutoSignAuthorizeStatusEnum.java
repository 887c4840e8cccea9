/*
 * Codes whether auto-sign has been authorized as 0 or 1, each with a Chinese label, and resolves a
 * stored code back to its constant through a static lookup map.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum AutoSignAuthorizeStatusEnum implements EnumService {
    NOT_AUTHORIZED(0, "未授权自动签"),
    AUTHORIZED(1, "已授权自动签");

    private int id;
    private String desc;

    AutoSignAuthorizeStatusEnum(int id, String desc) {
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

    private static final Map<Integer, AutoSignAuthorizeStatusEnum> CACHE = new HashMap<>(3);
    static {
        // This runs in the static block, after every constant has been created, so values()
        // already holds both entries here.
        for (AutoSignAuthorizeStatusEnum item : AutoSignAuthorizeStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    /**
     * The int is boxed to an Integer key; any code other than 0 or 1 yields null.
     */
    public static AutoSignAuthorizeStatusEnum get(int status) {
        return CACHE.get(status);
    }
}
