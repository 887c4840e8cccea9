/*
 * Row of behavior_match linking one behaviour record to the instance and graph it matched and the
 * edge it took.
 */
package com.kuaike.scrm.dal.activity.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 行为在活动实例中匹配到的边
 */
@Data
@Table(name = "behavior_match")
public class BehaviorMatch {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * Id of the behavior_record row that matched.
     */
    private Long recordId;

    private Integer confId;

    private String objectId;

    private Long graphId;

    private Long activityId;

    /**
     * The edge is given by the node ids it leads from and to.
     */
    private Integer fromId;

    private Integer toId;

    private Date createTime;
}
