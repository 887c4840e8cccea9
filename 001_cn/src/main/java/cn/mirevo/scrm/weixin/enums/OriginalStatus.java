/*
 * Marks material as original (code 1) or reposted (code 2) and resolves a stored code back to its
 * constant.
 */
package cn.mirevo.scrm.weixin.enums;

import com.kuaike.common.enums.EnumService;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <p>
 * 素材原创的状态
 * </p>
 */
public enum OriginalStatus implements EnumService {

    /** 原创 */
    ORIGINAL(1, "原创"),

    /** 转载 */
    TRANSFER(2, "转载");

    private Integer value;
    private String desc;

    /**
     * Built at class load from all constants; toMap throws on a repeated code, so every code must
     * stay distinct.
     */
    private static Map<Integer, OriginalStatus> cache = Arrays.stream(OriginalStatus.values()).collect(Collectors.toMap(OriginalStatus::getValue, Function.identity()));

    OriginalStatus(Integer value, String desc) {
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
     * Null or an unmapped code, such as 0, gives null.
     */
    public static OriginalStatus getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        return cache.get(value);
    }
}
