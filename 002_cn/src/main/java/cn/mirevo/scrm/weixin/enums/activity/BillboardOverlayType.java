/*
 * Kinds of element drawn onto a billboard image. Each has an integer value, a string type and a
 * description. Two static caches, filled once at class load, resolve a constant by either key.
 */
package cn.mirevo.scrm.weixin.enums.activity;

import com.kuaike.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum BillboardOverlayType implements EnumService {
    QRCODE (1, "qrcode", "二维码"),
    FANS_AVATAR (2, "fans_avatar", "粉丝头像");

    private static final Map<String, BillboardOverlayType> typeCache = new HashMap<>();
    private static final Map<Integer, BillboardOverlayType> valueCache = new HashMap<>();

    static {
        for (BillboardOverlayType e : values()) {
            typeCache.put(e.type, e);
            valueCache.put(e.value, e);
        }
    }

    private int value;
    private String type;
    private String desc;

    BillboardOverlayType(int value, String type, String desc) {
        this.value = value;
        this.type = type;
        this.desc = desc;
    }

    public int getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * The String and Integer overloads look up different keys. getType("qrcode") and getType(1)
     * both give QRCODE. An unknown key, or null, gives null because no null key is ever stored.
     */
    public static BillboardOverlayType getType(String type) {
        return typeCache.get(type);
    }

    public static BillboardOverlayType getType(Integer value) {
        return valueCache.get(value);
    }
}
