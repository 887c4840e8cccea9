/*
 * Records whether a fan follows the account, as code 0 or 1, and resolves a stored code back to
 * its constant.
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
 * 是否关注
 * </p>
 */
public enum Subscribe implements EnumService {

    NO(0, "未关注"),

    YES(1, "已关注");

    private Integer value;
    private String desc;

    private static Map<Integer, Subscribe> map;
    
    static {
        // Runs once after both constants exist; the immutable copy keeps the lookup fixed, and
        // toMap fails on repeated codes.
        map = ImmutableMap.copyOf(Arrays.stream(Subscribe.values()).collect(Collectors.toMap(Subscribe::getValue, Function.identity())));
    }
    
    Subscribe(Integer value, String desc) {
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
     * Null or unknown codes give null.
     */
    public static Subscribe getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        return map.get(value);
    }
}
