package com.kuaike.scrm.common.perm.service;

import java.util.Set;

/**
 * What the current user's role lets them see.
 */
public interface UserRoleCommonService {

    /** The ids of the organisation nodes the current user's role manages. */
    Set<Long> getManageNodeIds();

    /** The ids of the users in the organisation nodes the current user's role manages. */
    Set<Long> getManageUserIds();

    /** The ids of the users who manage the given user: the admins of the user's business. */
    Set<Long> queryManagerUserIds(Long userId);
}
