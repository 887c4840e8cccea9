/*
 * Row of graph_behavior: one pair of graph and behaviour type, so graphs can be found by a
 * behaviour that triggers them.
 */
package com.kuaike.scrm.dal.activity.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 活动图触发行为的索引
 */
@Data
@Table(name = "graph_behavior")
public class GraphBehavior {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long graphId;

    /**
     * A behavior_conf id.
     */
    private Integer confId;
}
