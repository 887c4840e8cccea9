/*
 * Codes the certificate authorization state as 0 or 1 with a Chinese label, and turns a stored
 * code back into its constant through a static map.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum CertStatusEnum implements EnumService {
    /**
     * Code 0 covers both a certificate never applied for and a failed application, so the two
     * cannot be told apart from the code alone.
     */
    NOT_APPLY_OR_FAILED(0, "暂未授权"),
    APPLY_SUCCESS(1, "已授权");

    private int id;
    private String desc;

    CertStatusEnum(int id, String desc) {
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

    private static final Map<Integer, CertStatusEnum> CACHE = new HashMap<>(3);
    static {
        for (CertStatusEnum item : CertStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    /**
     * Unknown codes yield null.
     */
    public static CertStatusEnum get(int status) {
        return CACHE.get(status);
    }
}
