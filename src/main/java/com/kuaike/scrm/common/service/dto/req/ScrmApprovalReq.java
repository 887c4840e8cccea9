/*
 * Carries a WeWork approval that another service starts: the business, the template, the creating
 * user, the approvers, the people notified, and the form entries as ProcessContent items.
 */
package com.kuaike.scrm.common.service.dto.req;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 其他服务发起的企微审批
 */
@Data
public class ScrmApprovalReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bizId;

    private String templateId;

    private String creatorUserId;

    private List<String> nodeApprover;

    private List<String> notifyer;

    private List<ProcessContent> contents;
}
