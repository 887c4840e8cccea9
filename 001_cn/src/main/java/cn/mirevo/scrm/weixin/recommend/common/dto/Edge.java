/*
 * Serializable data holder for a route between two node IDs, with its conditions, an integer
 * relation between them, and separate lists for matched conditions and matched behaviors.
 */
package cn.mirevo.scrm.weixin.recommend.common.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 路由数据
 */
@Data
public class Edge implements Serializable {



    /**
     * 起点节点
     */
    private int fromNodeId;

    /**
     * 目标节点
     */
    private int toNodeId;

    /**
     * 条件之间的关系
     */
    private int conditionRelation;

    /**
     * 条件集合
     */
    private List<Condition> conditions;

    private List<Condition> matchConditions;

    private List<Behavior> matchBehaviors;

    private static final long serialVersionUID = 1158564875432377597L;

}
