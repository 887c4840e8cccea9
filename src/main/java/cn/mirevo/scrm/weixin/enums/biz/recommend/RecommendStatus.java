/*
 * Gives a recommendation's on/off state an int code (FORBIDDEN 0, NORMAL 1) and a label.
 * getByValue maps a stored code back to its constant through a map built once at class load.
 */
package cn.mirevo.scrm.weixin.enums.biz.recommend;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.kuaike.common.enums.EnumService;

public enum RecommendStatus implements EnumService {
    FORBIDDEN(0, "停用"), NORMAL(1, "启用");

    /**
     * toMap rejects duplicate codes, so two constants sharing a value would make class loading
     * fail.
     */
    private static final Map<Integer, RecommendStatus> MAP = Arrays.stream(values())
            .collect(Collectors.toMap(RecommendStatus::getValue, Function.identity()));

    private final int value;
    private final String desc;

    RecommendStatus(int value, String desc) {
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
     * A null code or an unknown code such as 2 returns null instead of throwing.
     */
    public static RecommendStatus getByValue(Integer value) {
        return value == null ? null : MAP.get(value);
    }
}
