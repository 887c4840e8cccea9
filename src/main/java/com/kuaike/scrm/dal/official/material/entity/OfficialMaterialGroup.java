/*
 * Row of official_material_group. Materials point at it through groupId, and moveGroup changes
 * that link for many materials at once.
 */
package com.kuaike.scrm.dal.official.material.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import java.util.Date;

import lombok.Data;

/**
 * 素材分组
 */
@Data
@Table(name = "official_material_group")
public class OfficialMaterialGroup {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * queryListByBizId lists the groups of one business by this column.
     */
    private Long bizId;


    private String groupName;

    private String corpId;

    private Long nodeId;

    private Long creatorId;

    private Date createTime;
}
