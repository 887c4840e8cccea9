/*
 * Maps the integer certificate status codes 0 and 1 to enum constants and back, using a lookup
 * table filled once when the enum class loads.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 证书状态
 * </p>
 *
 */

public enum CertStatusEnum implements EnumService {

    NOT_APPLY_OR_FAILED(0, "没有申请证书/申请证书失败"),
    APPLY_SUCCESS(1, "成功申请证书");

    private int id;
    private String desc;

    CertStatusEnum(int id, String desc) {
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

    private static final Map<Integer, CertStatusEnum> cache = new HashMap<>(3);

    static {
        for (CertStatusEnum item : CertStatusEnum.values()) {
            cache.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for any code other than 0 or 1, because the lookup is a plain HashMap get, so
     * callers must handle a missing match.
     */
    public static CertStatusEnum get(int status) {
        return cache.get(status);
    }
}
