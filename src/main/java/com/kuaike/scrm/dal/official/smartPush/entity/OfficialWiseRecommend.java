/*
 * Row of official_wise_recommend, tied to one account by appId. It has no behaviour beyond the
 * Lombok accessors.
 */
package com.kuaike.scrm.dal.official.smartPush.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 智能推送规则
 */
@Data
@Table(name = "official_wise_recommend")
public class OfficialWiseRecommend {

    /**
     * With the IDENTITY strategy, a new object leaves id null and the database assigns it on
     * insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String theme;

    private Integer behaviorType;

    private String triggerCondition;

    private String conditionDisplay;

    private String content;

    private Long graphId;

    private Integer status;

    private Integer isPermanent;

    private Integer repeatable;

    private Date beginTime;

    private Date endTime;

    private Integer isDel;

    private Long creatorId;

    private Long updatorId;

    private Date createTime;

    private Date updateTime;
}
