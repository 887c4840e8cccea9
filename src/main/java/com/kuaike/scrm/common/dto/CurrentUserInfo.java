package com.kuaike.scrm.common.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * The logged-in user: business, corp, organisation node and current role.
 */
@Data
public class CurrentUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Long bizId;
    private String corpId;
    private Long userNodeId;
    private UserRoleRespDto curRole;
}
