/*
 * Entity for official_account_permissions: each row has an identity id, a description and the
 * isEssential flag; Serializable with serialVersionUID 1L so serialized copies stay compatible
 * across recompiles.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号授权给开放平台的权限集
 */
@Data
@Table(name = "official_account_permissions")
public class OfficialAccountPermissions implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String description;

    /**
     * 1 平台必需的权限, 0 可选
     */
    private Integer isEssential;
}
