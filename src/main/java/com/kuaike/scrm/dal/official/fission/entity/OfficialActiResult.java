/*
 * Maps one help record of official_acti_result, a fan (attentionOpenId) who followed through
 * another fan's task (taskOpenId) in one activity.
 */
package com.kuaike.scrm.dal.official.fission.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 裂变助力记录
 */
@Data
@Table(name = "official_acti_result")
public class OfficialActiResult {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String actiId;

    private String appId;

    private String attentionOpenId;

    /**
     * OfficialActiResultMapper filters and counts on this field to give each task its number of
     * helpers.
     */
    private String taskOpenId;

    private Date attentionTime;

    private Date createTime;
}
