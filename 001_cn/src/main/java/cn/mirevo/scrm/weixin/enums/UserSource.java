/*
 * Lists user source channels as codes 0 to 7, plus ALL, with labels, and resolves a stored code
 * back to its constant.
 */
package cn.mirevo.scrm.weixin.enums;

import com.google.common.collect.ImmutableMap;
import com.kuaike.common.enums.EnumService;

import java.util.Arrays;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public enum UserSource implements EnumService{

    SESSION(0, "会话"),
    FRIEND(1, "好友"),
    FRIEND_CIRCLE(2, "朋友圈"),
    TENCENT_WEIBO(3, "腾讯微博"),
    HISTORY_MSG_PAGE(4, "历史消息页"),
    OTHER(5, "其他"),
    HAVE_A_LOOK(6, "看一看"),
    HAVE_A_SEARCH(7, "搜一搜"),

    /**
     * ALL uses 99999999, far outside the channel range, so getByValue(99999999) returns ALL rather
     * than null.
     */
    ALL(99999999, "全部");

    private Integer value;
    private String desc;

    /**
     * Immutable and built once at load; toMap throws if two constants share a code.
     */
    private static Map<Integer, UserSource> cache = ImmutableMap.copyOf(Arrays.stream(UserSource.values()).collect(Collectors.toMap(UserSource::getValue, Function.identity())));

    UserSource(Integer value, String desc) {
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

    public static UserSource getByValue(Integer value) {
        if (value == null) {
            return null;
        }
        return cache.get(value);
    }
}
