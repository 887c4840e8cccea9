/*
 * Row of behavior_record: one behaviour of one object, with its type, time and context.
 */
package com.kuaike.scrm.dal.activity.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 行为记录
 */
@Data
@Table(name = "behavior_record")
public class BehaviorRecord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Integer confId;

    private String objectId;

    private Date behaviorTime;

    /**
     * Context stored as text; OpLog carries it as behaviorContextStr beside a map.
     */
    private String behaviorContext;

    private Date createTime;
}
