/*
 * Maps an organization node. parentId links it to its parent, and OrganizationMapper uses that
 * link to walk the tree one level per call.
 */
package com.kuaike.scrm.dal.system.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 组织架构节点
 */
@Data
@Table(name = "organization")
public class Organization {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private Long parentId;

    private String name;
}
