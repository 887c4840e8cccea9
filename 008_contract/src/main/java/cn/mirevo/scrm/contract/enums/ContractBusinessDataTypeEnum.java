/*
 * Pairs each business data type with an integer code (1 or 2) and a description, and resolves
 * codes back to constants through a map built in the static block.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 合同业务数据类型
 * </p>
 *
 */

public enum ContractBusinessDataTypeEnum implements EnumService {

    TRADE_ORDER(1, "商品订单系统订单"),
    SCRM_ORDER_CENTER_ORDER(2, "scrm订单中心订单");

    private final int id;
    private final String desc;

    ContractBusinessDataTypeEnum(int id, String desc) {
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

    private static final Map<Integer, ContractBusinessDataTypeEnum> cache = new HashMap<>();

    static {
        for (ContractBusinessDataTypeEnum item : ContractBusinessDataTypeEnum.values()) {
            cache.put(item.getValue(), item);
        }
    }

    public static ContractBusinessDataTypeEnum get(int status) {
        return cache.get(status);
    }
}
