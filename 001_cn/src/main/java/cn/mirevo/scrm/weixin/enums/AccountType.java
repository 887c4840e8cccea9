/*
 * Maps stored integer codes to account-type constants and back, with getValue giving each code and
 * getDesc its label.
 */
package cn.mirevo.scrm.weixin.enums;

import com.kuaike.common.enums.EnumService;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * <p>
 * 公众号类型
 * </p>
 */
public enum AccountType implements EnumService {

    /** 订阅号 */
    SUBSCRIPTION(0, "订阅号"),

    /** 旧的订阅号 */
    HISTORY_SUBSCRIPTION(1, "订阅号"),

    /** 服务号 */
    SERVICE(2, "服务号");

    private Integer value;
    private String desc;

    /**
     * Filled at class load from all constants; toMap rejects a repeated code, so giving two
     * constants one value breaks initialization.
     */
    private static Map<Integer, AccountType> cache = Arrays.stream(AccountType.values()).collect(Collectors.toMap(AccountType::getValue, Function.identity()));

    AccountType(Integer value, String desc) {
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
     * Null gives null, and an unknown code such as 3 also gives null.
     */
    public static AccountType getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        return cache.get(value);
    }
}
