/*
 * Codes a contract template's kind as 1 or 2 with a Chinese label, and turns a stored code back
 * into its constant through a static lookup map.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 合同模板类型枚举
 */
public enum ContractTemplateTypeEnum implements EnumService {
    NORMAL(1, "普通模板"),
    /**
     * This ABANDON is a template kind with code 2; ContractStatusEnum.ABANDON also has code 2 but
     * is a contract state, so a bare 2 means nothing without knowing which enum it belongs to.
     */
    ABANDON(2, "废除模板");

    private int id;
    private String desc;

    ContractTemplateTypeEnum(int id, String desc) {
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

    private static final Map<Integer, ContractTemplateTypeEnum> CACHE = new HashMap<>(3);
    static {
        for (ContractTemplateTypeEnum item : ContractTemplateTypeEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    /**
     * Codes other than 1 or 2 yield null.
     */
    public static ContractTemplateTypeEnum get(int status) {
        return CACHE.get(status);
    }
}
