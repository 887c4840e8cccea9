/*
 * Maps a flow_inst_detail row recording one launched approval for a bizId: the templateId used,
 * the request param and response resp kept as text, the spNo, and the ids of whoever created and
 * last updated it.
 */
package com.kuaike.scrm.dal.approval.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 发起的审批流程实例：请求参数与企微返回的审批单号
 */
@Data
@Table(name = "flow_inst_detail")
public class FlowInstDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String spNo;

    private String templateId;

    private String param;

    private String resp;

    private Long createBy;

    private Date createTime;

    private Long updateBy;

    private Date updateTime;
}
