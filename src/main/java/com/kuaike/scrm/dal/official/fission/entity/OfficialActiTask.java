/*
 * Maps one fan's task in one activity (official_acti_task), with its progress counters, reward
 * state and poster; lookups take the fan's newest row by highest id.
 */
package com.kuaike.scrm.dal.official.fission.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 裂变任务: 一个粉丝在一个活动中领取的海报及助力进度
 */
@Data
@Table(name = "official_acti_task")
public class OfficialActiTask {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long actiId;

    private String appId;

    private String openId;

    /**
     * countComplement counts values above 0 as completed; updatetaskStatusWhenAddress moves 1 and
     * 2 to 3.
     */
    private Integer status;

    private Integer amount;

    private Integer goal;

    /**
     * phase goals, comma separated
     */
    private String phaseGoals;

    /**
     * countCompletePhaseGte compares this with a phase number: phaseNum 2 counts tasks with 2 or
     * more phases done.
     */
    private Integer completedPhaseNum;

    /**
     * one bit per rewarded phase
     */
    private Integer hasReward;

    private String oddNo;

    private String billboardUrl;

    private String urlMark;

    private Date endTime;

    private Date createTime;

    private Date updateTime;
}
