package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.enums.sop.SopTaskType;

import java.util.Date;

/**
 * Tells the SOP module how a step of its task went.
 */
public interface SopTaskStatusService {

    void sendSopTaskStatusMsg(Long taskId, Long subTaskId, SopTaskType type, String target, Integer status,
                              String failReason, Date executeTime);
}
