/*
 * One approval form entry that pairs the control's title with its Value; a list of these makes up
 * the contents of ScrmApprovalReq.
 */
package com.kuaike.scrm.common.service.dto.req;

import com.kuaike.scrm.common.service.dto.oa.Value;

import java.io.Serializable;

import lombok.Data;

/**
 * 审批表单的一项：控件标题与值
 */
@Data
public class ProcessContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private Value value;
}
