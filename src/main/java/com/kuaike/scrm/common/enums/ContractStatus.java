package com.kuaike.scrm.common.enums;

/**
 * 合同状态, as stored on contract_info.status and reported to other modules.
 */
public enum ContractStatus implements EnumService {
    SIGNED(1, "已签署"),
    ABANDONED(2, "已废除");

    private final int value;
    private final String desc;

    ContractStatus(int value, String desc) {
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
