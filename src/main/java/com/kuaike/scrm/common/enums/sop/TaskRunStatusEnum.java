/*
 * Run status codes of one SOP task step: 1 executed, 2 succeeded, 3 failed.
 */
package com.kuaike.scrm.common.enums.sop;

/**
 * The state of one step of a SOP task.
 */
public enum TaskRunStatusEnum {
    EXECUTED(1, "已执行"),
    SUCCESS(2, "成功"),
    FAIL(3, "失败");

    private final int status;
    private final String desc;

    TaskRunStatusEnum(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Linear lookup by code; null and unknown codes such as 0 give null.
     */
    public static TaskRunStatusEnum get(Integer status) {
        for (TaskRunStatusEnum it : values()) {
            if (status != null && it.status == status) {
                return it;
            }
        }
        return null;
    }
}
