/*
 * Resolves a template display name to its enum constant through a map keyed by the exact name
 * text, so matching is case- and whitespace-sensitive.
 */
package cn.mirevo.scrm.contract.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 合同模版名称
 * </p>
 *
 */

public enum ContractTemplateNameEnum {

    NORMAL_CLASS_CONTRACT("普通班型合同"),
    TEMP_CONTRACT("临时合同"),
    CUSTOMIZED_ONE_YEAR_CONTRACT("定制A一年合同"),
    CUSTOMIZED_TWO_YEAR_CONTRACT("定制A两年合同")
    ;

    private final String name;

    ContractTemplateNameEnum(String name) {
        this.name = name;
    }

    private static final Map<String, ContractTemplateNameEnum> cache = new HashMap<>();

    static {
        for (ContractTemplateNameEnum item : ContractTemplateNameEnum.values()) {
            cache.put(item.getName(), item);
        }
    }

    /**
     * Returns null for an unknown name, and also for a null argument, since HashMap allows a
     * lookup with a null key.
     */
    public static ContractTemplateNameEnum get(String name) {
        return cache.get(name);
    }

    public String getName() {
        return name;
    }
}
