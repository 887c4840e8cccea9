/*
 * Tracks a person's real-name verification through five codes, 0 to 4, each with a Chinese label,
 * and resolves a stored code back to its constant through a static map.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum PersonalVerifyStatusEnum implements EnumService {
    NOT_ACTIVE(0, "未激活"),
    UNAUTHORIZED(1, "未认证"),
    /**
     * Codes are not in process order: passed is 2 while waiting for review is 3, so comparing
     * codes numerically does not show how far a person has got.
     */
    APPROVE_PASSED(2, "审核通过"),
    WAIT_APPROVE(3, "已提交待审核"),
    APPROVE_NOT_PASS(4, "审核不通过");

    private int id;
    private String desc;

    PersonalVerifyStatusEnum(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return id;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    private static final Map<Integer, PersonalVerifyStatusEnum> CACHE = new HashMap<>(3);
    static {
        for (PersonalVerifyStatusEnum item : PersonalVerifyStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    /**
     * Any code outside 0 to 4 yields null.
     */
    public static PersonalVerifyStatusEnum get(int status) {
        return CACHE.get(status);
    }
}
