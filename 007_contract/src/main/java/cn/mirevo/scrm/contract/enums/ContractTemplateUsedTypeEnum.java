/*
 * Codes what a contract template is used for as 1 or 2 with a Chinese label, and resolves a stored
 * code back to its constant through a static lookup map.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 合同模板使用类型枚举
 */
public enum ContractTemplateUsedTypeEnum implements EnumService {
    /**
     * Code 1 here shares its number with ContractTemplateTypeEnum.NORMAL and
     * AuthenticationTypeEnum.PERSONAL, so the field a code came from decides its meaning.
     */
    ORDER(1, "订单合同模板"),
    INSURANCE(2, "承诺书");

    private int id;
    private String desc;

    ContractTemplateUsedTypeEnum(int id, String desc) {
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

    private static final Map<Integer, ContractTemplateUsedTypeEnum> CACHE = new HashMap<>(3);
    static {
        for (ContractTemplateUsedTypeEnum item : ContractTemplateUsedTypeEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    /**
     * Unknown codes yield null.
     */
    public static ContractTemplateUsedTypeEnum get(int status) {
        return CACHE.get(status);
    }
}
