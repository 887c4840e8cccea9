/*
 * Maps a flow_template_detail row holding a templateId of a bizId and corpId, its templateType and
 * the template details as templateInfo text, with creator and updater ids.
 */
package com.kuaike.scrm.dal.approval.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企微审批模板：每个商户配置的模板及拉取的模板详情
 */
@Data
@Table(name = "flow_template_detail")
public class FlowTemplateDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * Together with bizId, this is the pair FlowTemplateDetailMapper.selectByTmeplateId matches.
     */
    private String templateId;

    private Integer templateType;

    private String templateInfo;

    private Long createBy;

    private Date createTime;

    private Long updateBy;

    private Date updateTime;
}
