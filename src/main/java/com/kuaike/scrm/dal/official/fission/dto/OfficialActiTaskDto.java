/*
 * Holds one fission task joined with its fan's profile and the fan's extended contact fields, as
 * selected by OfficialActiTaskMapper.queryList, whose column aliases decide which fields get
 * filled.
 */
package com.kuaike.scrm.dal.official.fission.dto;

import java.util.Date;

import lombok.Data;

/**
 * 裂变任务及其粉丝
 */
@Data
public class OfficialActiTaskDto {

    private Long id;

    private Long actiId;

    private String appId;

    private String openId;

    private String nickname;

    private String headImgUrl;

    private Integer status;

    private Integer amount;

    private String phaseGoals;

    /**
     * Filled from completed_phase_num through the alias complete_phase_num in the list query.
     */
    private Integer completePhaseNum;

    private Integer hasReward;

    private String oddNo;

    /**
     * name through address come from a left join on official_fans_extend, so they stay null for
     * fans with no extended row.
     */
    private String name;

    private String mobile;

    private String province;

    private String city;

    private String address;

    private Date createTime;
}
