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
    private String name;
    /** The user's own WeChat Work member: user id and number; blank for a user who is no member. */
    private String weworkUserId;
    private String weworkUserNum;
}
