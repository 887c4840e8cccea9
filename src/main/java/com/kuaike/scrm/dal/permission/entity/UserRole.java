package com.kuaike.scrm.dal.permission.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 用户角色: a user's role in a business and the organization nodes it manages (one row per node)
 */
@Data
@Table(name = "user_role")
public class UserRole {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private Long userId;

    private Long roleId;

    private Long nodeId;
}
