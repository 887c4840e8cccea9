/*
 * Gives each fan behaviour kind (menu click, subscribe, message, channel-code scan, all) an int
 * code and a Chinese label. getByValue turns a stored code back into its constant through a map
 * built once when the enum loads.
 */
package cn.mirevo.scrm.weixin.enums.biz.recommend;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.kuaike.common.enums.EnumService;

public enum BehaviorType implements EnumService {
    CLICK_MENU(1, "点击菜单"), SUBSCRIBE(2, "关注公众号"), SEND_MSG(3, "发送消息"), SCAN_QR(4, "扫描渠道二维码"), ALL(5, "全部行为");

    /**
     * Collectors.toMap throws IllegalStateException on a duplicate key, so every constant needs
     * its own value or loading the class fails.
     */
    private static final Map<Integer, BehaviorType> MAP = Arrays.stream(values())
            .collect(Collectors.toMap(BehaviorType::getValue, Function.identity()));

    private final int value;
    private final String desc;

    BehaviorType(int value, String desc) {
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
     * A null code or a code with no constant, such as 6, gives null; 5 gives ALL.
     */
    public static BehaviorType getByValue(Integer value) {
        return value == null ? null : MAP.get(value);
    }
}
