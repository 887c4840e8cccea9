/*
 * Maps gender codes 0, 1 and 2 to unknown, male and female, exposes code and label, and resolves a
 * stored code back to a constant.
 */
package cn.mirevo.scrm.weixin.enums;

import com.google.common.collect.ImmutableMap;
import com.kuaike.common.enums.EnumService;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum Sex implements EnumService {

    /**
     * 未知性别
     */
    UNKNOWN(0, "未知"),

    /**
     * 男性
     */
    MALE(1, "男"),

    /**
     * 女性
     */
    FEMALE(2, "女");

    private Integer value;
    private String desc;
    /**
     * The immutable copy is built once at load; a repeated code would make toMap throw.
     */
    private static final Map<Integer, Sex> cache =ImmutableMap.copyOf( Arrays.stream(Sex.values()).collect(Collectors.toMap(Sex::getValue, Function.identity())));

    Sex(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    /**
     * Null gives null, as does any code outside 0 to 2.
     */
    public static Sex getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        return cache.get(value);
    }
}
