/*
 * Row of activity_back: a copy of an activity row with the same columns, plus the id of the
 * instance that was copied.
 */
package com.kuaike.scrm.dal.activity.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 活动实例的备份：实例结束或过期后留下的记录
 */
@Data
@Table(name = "activity_back")
public class ActivityBack {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * Id of the copied activity row; ActivityBackMapper looks backups up and bulk-updates their
     * status by this column.
     */
    private Long activityId;

    private Long graphId;

    private String objectId;

    private Integer priority;

    /**
     * Bulk updates set this column through ActivityBackMapper.batchUpdateStatus.
     */
    private Integer actStatus;

    private String actContent;

    private String triggerBehaviors;

    private Integer timeTrigger;

    private Date timeOut;

    private Date expireTime;

    private Date createTime;

    private Date updateTime;
}
