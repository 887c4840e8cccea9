package cn.mirevo.scrm.weixin.enums;

import com.kuaike.common.enums.EnumService;

/**
 * The role of a user on an official account (official_account_operator.user_identity).
 */
public enum UserIdentity implements EnumService {

    /**
     * 运营者
     */
    MANAGER(1, "运营者"),

    /**
     * 客服
     */
    SERVICE_PERSONNEL(2, "客服");

    private final int value;
    private final String desc;

    UserIdentity(int value, String desc) {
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
}
