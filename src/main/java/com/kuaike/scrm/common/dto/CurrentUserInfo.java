/*
 * A serializable snapshot of the logged-in user: identity, business, WeChat Work corp and member
 * ids, organisation node, and the current role with the nodes it manages.
 */
package com.kuaike.scrm.common.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * The logged-in user, as {@link com.kuaike.scrm.common.utils.LoginUtils} returns it.
 */
@Data
public class CurrentUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    private Long id;

    private String name;

    private String mobile;

    /**
     * 商户id
     */
    private Long bizId;

    private String bizName;

    /**
     * 企业微信corpId
     */
    private String corpId;

    /**
     * 用户所属组织节点
     */
    private Long userNodeId;

    /**
     * 当前角色
     */
    private UserRoleRespDto curRole;

    private String weworkUserId;

    private String weworkUserNum;
}
