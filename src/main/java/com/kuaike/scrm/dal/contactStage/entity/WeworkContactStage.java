/*
 * Maps a wework_contact_stage row placing one contactId of a corpId, for a weworkUserNum, at a
 * stageId, with finalStageId, stageReasonId, a remark and status; WeworkContactStageMapper reads
 * rows by corpId and contact ids.
 */
package com.kuaike.scrm.dal.contactStage.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 客户所处的销售阶段
 */
@Data
@Table(name = "wework_contact_stage")
public class WeworkContactStage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String contactId;

    private String weworkUserNum;

    private Long stageId;

    private Long finalStageId;

    private Long stageReasonId;

    private String remark;

    private Integer status;

    private Date createTime;
}
