/*
 * Row of behavior_conf: a behaviour type, keyed by an integer id, with the context fields it
 * brings.
 */
package com.kuaike.scrm.dal.activity.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 行为配置：行为带来的上下文字段
 */
@Data
@Table(name = "behavior_conf")
public class BehaviorConf {

    /**
     * Integer id; behaviour records and trigger lists carry this value as confId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String contextFields;

    private Integer system;

    private String remark;
}
