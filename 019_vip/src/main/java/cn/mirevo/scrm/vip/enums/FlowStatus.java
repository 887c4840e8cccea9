/*
 * Two flow states, each with an int code and a description. A static map filled once at class load
 * lets get find a state by its code.
 */
package cn.mirevo.scrm.vip.enums;

import com.kuaike.common.enums.EnumService;

import lombok.Getter;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务流程单状态
 *
 */
@Getter
public enum FlowStatus implements EnumService {

    ING(1,"处理中"),
    FINISH(2,"处理完成"),
    ;

    FlowStatus(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    private int value;

    private String desc;

    private static final Map<Integer, FlowStatus> CACHE = new HashMap<>();

    static {
        for (FlowStatus item : FlowStatus.values()) {
            FlowStatus.CACHE.put(item.getValue(), item);
        }
    }

    /**
     * Returns null for any code other than 1 or 2, so callers must check the result before using
     * it.
     */
    public static FlowStatus get(int status){
        return CACHE.get(status);
    }

}
