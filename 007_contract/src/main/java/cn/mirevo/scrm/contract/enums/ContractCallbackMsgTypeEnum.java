/*
 * Matches the type string carried by a contract-signing callback message to one of three
 * constants, through a map keyed by that exact string.
 */
package cn.mirevo.scrm.contract.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * 合同签署回调消息type枚举
 */
public enum ContractCallbackMsgTypeEnum {
    VERIFY("verify"),
    CONTRACT_SIGN("contract_sign"),
    CONTRACT_AUTO_SIGN("contract_auto_sign");

    private String type;

    ContractCallbackMsgTypeEnum(String type) {
        this.type = type;
    }

    private static final Map<String, ContractCallbackMsgTypeEnum> CACHE = new HashMap<>(3);
    static {
        for (ContractCallbackMsgTypeEnum item : ContractCallbackMsgTypeEnum.values()) {
            CACHE.put(item.getType(), item);
        }
    }
    /**
     * Matching is exact and case-sensitive, e.g. "VERIFY" yields null while "verify" yields
     * VERIFY; a null type also yields null.
     */
    public static ContractCallbackMsgTypeEnum get(String type) {
        return CACHE.get(type);
    }

    public String getType() {
        return type;
    }
}
