/*
 * Maps one row of official_account_template_msg, which records a template message sent to an
 * openId through an appId. Lombok generates the accessors, and the database assigns id.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 发送的模板消息及其发送结果
 */
@Data
@Table(name = "official_account_template_msg")
public class OfficialAccountTemplateMsg {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String appId;

    private String openId;

    private String msgId;

    private String templateId;

    private String templateData;

    private String templateUrl;

    private String templateMiniProgram;

    private String failReason;

    /**
     * 模板消息发送任务完成事件的状态
     */
    private String jobStatus;

    /**
     * Time of the send-job completion event whose status jobStatus holds.
     */
    private Date jobFinishTime;

    private Long creatorId;

    private Date createTime;
}
