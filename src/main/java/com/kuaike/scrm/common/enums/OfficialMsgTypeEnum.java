package com.kuaike.scrm.common.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * Business notices sent as template messages; templateName is the title of the account's
 * template that carries the notice.
 */
public enum OfficialMsgTypeEnum {

    TEACHER_FEEDBACK_NOTICE(1, "老师反馈通知"),
    MOCK_EXAM_SCORE_NOTICE(2, "模考成绩通知"),
    RANKING_NOTICE(3, "排名通知"),
    ASSIGNMENT_SUBMISSION_NOTICE(4, "作业提交通知"),
    COURSE_COMMENCEMENT_NOTICE(5, "开课提醒"),
    ORDER_NOTICE(6, "订单通知");

    private static final Map<Integer, OfficialMsgTypeEnum> CACHE = new HashMap<>();

    static {
        for (OfficialMsgTypeEnum item : values()) {
            CACHE.put(item.value, item);
        }
    }

    private final int value;

    private final String templateName;

    OfficialMsgTypeEnum(int value, String templateName) {
        this.value = value;
        this.templateName = templateName;
    }

    public int getValue() {
        return value;
    }

    public String getTemplateName() {
        return templateName;
    }

    /**
     * Null for a null or unknown type.
     */
    public static OfficialMsgTypeEnum get(Integer value) {
        return value == null ? null : CACHE.get(value);
    }
}
