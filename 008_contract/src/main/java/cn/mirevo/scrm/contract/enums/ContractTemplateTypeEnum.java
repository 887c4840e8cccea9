/*
 * Maps the template type codes 1 and 2 to enum constants and back through a static HashMap that is
 * filled when the class loads.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 合同模版类型
 * </p>
 *
 */

public enum ContractTemplateTypeEnum implements EnumService {

    NORMAL(1, "普通模板"),
    ABANDON(2, "废除模板");

    private final int id;
    private final String desc;

    ContractTemplateTypeEnum(int id, String desc) {
        this.id = id;
        this.desc = desc;
    }

    @Override
    public int getValue() {
        return this.id;
    }

    @Override
    public String getDesc() {
        return this.desc;
    }

    private static final Map<Integer, ContractTemplateTypeEnum> cache = new HashMap<>(3);

    static {
        for (ContractTemplateTypeEnum item : ContractTemplateTypeEnum.values()) {
            cache.put(item.getValue(), item);
        }
    }

    /**
     * An unrecognized code returns null rather than throwing, so callers that switch on the result
     * must check for null first.
     */
    public static ContractTemplateTypeEnum get(int status) {
        return cache.get(status);
    }
}
