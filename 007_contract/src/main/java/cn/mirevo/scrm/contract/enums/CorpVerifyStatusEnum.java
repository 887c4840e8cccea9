/*
 * Tracks a company's real-name verification through seven codes, 0 to 6, each with a Chinese
 * label. A stored code is resolved back to its constant through a static map built once when the
 * class loads.
 */
package cn.mirevo.scrm.contract.enums;

import com.kuaike.scrm.common.enums.EnumService;

import java.util.HashMap;
import java.util.Map;

public enum CorpVerifyStatusEnum implements EnumService {
    NOT_VERIFY(0, "未认证"),
    ADMIN_COMMIT_MATERIAL(1, "管理员资料已提交"),
    CORP_COMMIT_BASE_MATERIAL(2, "企业基本资料（没有申请表）已提交"),
    WAIT_APPROVE(3, "已提交待审核"),
    /**
     * By the labels, only code 4 marks verification as complete; code 6 is a passed manual first
     * review after which further steps still remain.
     */
    APPROVE_PASSED(4, "审核通过（认证完成）"),
    APPROVE_NOT_PASS(5, "审核不通过"),
    MANUAL_INITIAL_APPROVAL(6, "人工初审通过（认证未完成，还需按提示完成接下来的操作）");

    private int id;
    private String desc;

    CorpVerifyStatusEnum(int id, String desc) {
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

    /**
     * The 3 is only an initial capacity; with seven constants the HashMap grows while the static
     * block fills it, and lookups behave the same.
     */
    private static final Map<Integer, CorpVerifyStatusEnum> CACHE = new HashMap<>(3);
    static {
        for (CorpVerifyStatusEnum item : CorpVerifyStatusEnum.values()) {
            CACHE.put(item.getValue(), item);
        }
    }
    public static CorpVerifyStatusEnum get(int status) {
        return CACHE.get(status);
    }
}
