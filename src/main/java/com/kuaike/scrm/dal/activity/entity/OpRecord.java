/*
 * Row of op_record: one op run on a node of an instance for an object, with the behaviour that led
 * to it, its status and any error.
 */
package com.kuaike.scrm.dal.activity.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 结点上的操作记录
 */
@Data
@Table(name = "op_record")
public class OpRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long activityId;

    private Long graphId;

    private Integer nodeId;

    private String objectId;

    /**
     * Id of the behavior_record row; OpRecordMapper's log queries left-join on it.
     */
    private Long behaviorId;

    private Integer behaviorConfId;

    private Integer confId;

    private String opContext;

    private Integer opStatus;

    /**
     * Integer day key that OpRecordMapper's queries filter with between and group by.
     */
    private Integer opDay;

    private String errorMsg;

    private Date createTime;

    private Date updateTime;
}
