/*
 * Row of activity_graph: a business's graph definition, with its activation window, content, the
 * behaviours that can start it and its status.
 */
package com.kuaike.scrm.dal.activity.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 活动图：触发条件、结点和边
 */
@Data
@Table(name = "activity_graph")
public class ActivityGraph {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * When 1, the graph counts as in progress whatever beginTime and endTime hold.
     */
    private Integer permanent;

    private Integer priority;

    private Date beginTime;

    private Date endTime;

    private Long activityEffectivePeriod;

    private String actContent;

    private Integer repeatable;

    private Integer activityMode;

    /**
     * Comma-wrapped list of behaviour ids, matched with like '%,id,%' by ActivityGraphMapper.
     */
    private String triggerBehaviors;

    /**
     * ActivityGraphMapper's query selects only graphs with status 1.
     */
    private Integer graphStatus;

    private Date createTime;

    private Date updateTime;
}
