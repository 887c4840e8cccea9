/*
 * Codes a contract's state as 1, 2 or 3 with a Chinese label, and resolves a stored code back to
 * its constant through a static lookup map.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * 合同状态枚举
 */
public enum ContractStatusEnum implements EnumService {
    /**
     * Codes start at 1, so a 0 read from storage matches no constant and get returns null for it.
     */
    SIGNED(1, "已签署"),
    ABANDON(2, "已废除"),
    ARCHIVED(3, "已归档");

    private int id;
    private String desc;

    ContractStatusEnum(int id, String desc) {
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

    private static final Map<Integer, ContractStatusEnum> CACHE = new HashMap<>(3);
    static {
        for (ContractStatusEnum item : ContractStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    /**
     * Any code outside 1 to 3 yields null.
     */
    public static ContractStatusEnum get(int status) {
        return CACHE.get(status);
    }
}
