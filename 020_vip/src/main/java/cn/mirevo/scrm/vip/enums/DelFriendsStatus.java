/*
 * Maps the four integer status codes 0 to 3 of a delete-friends task to constants with Chinese
 * descriptions. A code is resolved back to its constant through a lookup map built once from
 * values().
 */
package cn.mirevo.scrm.vip.enums;

import com.google.common.collect.ImmutableMap;
import com.kuaike.common.enums.EnumService;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum DelFriendsStatus implements EnumService {
    /**
     * 未开始
     */
    NOT_START(0,"未开始"),

    ONGOING(1,"进行中"),

    SUCCESS(2,"成功"),

    FAIL(3,"失败");

    private final int value;
    private final String desc;

    /**
     * Collectors.toMap would fail at class load if two constants shared a value, and getType
     * returns null for any code outside 0 to 3.
     */
    private static final Map<Integer,DelFriendsStatus> MAP = ImmutableMap.copyOf(Arrays.stream(DelFriendsStatus.values())
            .collect(Collectors.toMap(DelFriendsStatus::getValue, Function.identity())));

    DelFriendsStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public static DelFriendsStatus getType(int value){
        return MAP.get(value);
    }
    @Override
    public int getValue() {
        return value;
    }
    @Override
    public String getDesc() {
        return desc;
    }
}
