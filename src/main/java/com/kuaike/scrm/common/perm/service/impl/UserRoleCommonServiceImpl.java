/*
 * Derives what the logged-in user may see from the role held in the login session. The managed
 * node ids come straight from the current role, and the managed user ids are then looked up for
 * those nodes through UserMapper. The managers of a given user come from the mapper alone and do
 * not depend on the session.
 */
package com.kuaike.scrm.common.perm.service.impl;

import com.kuaike.common.dto.resp.Node;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.perm.service.UserRoleCommonService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserRoleCommonServiceImpl implements UserRoleCommonService {

    @Autowired
    private UserMapper userMapper;

    @Override
    public Set<Long> getManageNodeIds() {
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        // No login, no current role or no managed-node list all answer an empty set; that set is
        // immutable, unlike the HashSets the other methods return.
        if (user == null || user.getCurRole() == null || user.getCurRole().getManageNodes() == null) {
            return Collections.emptySet();
        }
        return user.getCurRole().getManageNodes().stream().map(Node::getId).collect(Collectors.toSet());
    }

    @Override
    public Set<Long> getManageUserIds() {
        Set<Long> nodeIds = getManageNodeIds();
        // With no managed nodes the mapper is not called, and an empty mutable set is returned.
        if (nodeIds.isEmpty()) {
            return new HashSet<>();
        }
        // Copying into a HashSet drops duplicate ids and gives the caller its own mutable set.
        return new HashSet<>(userMapper.queryIdsByNodeIds(nodeIds));
    }

    @Override
    public Set<Long> queryManagerUserIds(Long userId) {
        return new HashSet<>(userMapper.queryAdminIdsOfUserBiz(userId));
    }
}
