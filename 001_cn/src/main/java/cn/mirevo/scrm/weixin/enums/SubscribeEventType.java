/*
 * Names the two follow events, unsubscribe as 0 and subscribe as 1, with labels and a reverse
 * lookup from code to constant.
 */
package cn.mirevo.scrm.weixin.enums;

import com.google.common.collect.ImmutableMap;
import com.kuaike.common.enums.EnumService;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum SubscribeEventType implements EnumService{
    /**
     * 取关
     */
    UNSUBSCRIBE(0, "取关"),

    /**
     * 关注
     */
    SUBSCRIBE(1, "关注");


    private Integer value;
    private String desc;

    private static Map<Integer, SubscribeEventType> map;

    static {
        // Filled when the class loads, after the constants are created; the immutable copy cannot
        // be altered, and two equal codes would make toMap throw.
        map = ImmutableMap.copyOf(Arrays.stream(SubscribeEventType.values()).collect(Collectors.toMap(SubscribeEventType::getValue, Function.identity())));
    }


    SubscribeEventType(Integer value, String desc){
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
     * Null returns null without touching the map.
     */
    public static SubscribeEventType getByValue(Integer value){
        if (value == null){
            return null;
        }
        return map.get(value);
    }
}
