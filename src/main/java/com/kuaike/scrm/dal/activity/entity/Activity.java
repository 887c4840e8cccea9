/*
 * Row of the activity table: one object's run through one graph, with the behaviours it waits for,
 * an optional time-out trigger and an expiry time.
 */
package com.kuaike.scrm.dal.activity.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 行为图的实例：一个对象在一张活动图上走到的位置（进行中的）
 */
@Data
@Table(name = "activity")
public class Activity {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long graphId;

    private String objectId;

    private Integer priority;

    /**
     * ActivityMapper reads 1 as in progress and 2 as finished.
     */
    private Integer actStatus;

    private String actContent;

    /**
     * Matched with like '%,id,%', so each id needs a comma on both sides.
     */
    private String triggerBehaviors;

    /**
     * When 1, a due timeOut makes the instance eligible for the time-out query.
     */
    private Integer timeTrigger;

    private Date timeOut;

    private Date expireTime;

    private Date createTime;

    private Date updateTime;
}
