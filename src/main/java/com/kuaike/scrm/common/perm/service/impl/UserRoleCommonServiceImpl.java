package com.kuaike.scrm.common.perm.service.impl;

import com.kuaike.common.dto.resp.Node;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.perm.service.UserRoleCommonService;
import com.kuaike.scrm.common.utils.LoginUtils;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class UserRoleCommonServiceImpl implements UserRoleCommonService {

    @Override
    public Set<Long> getManageNodeIds() {
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        if (user == null || user.getCurRole() == null || user.getCurRole().getManageNodes() == null) {
            return Collections.emptySet();
        }
        return user.getCurRole().getManageNodes().stream().map(Node::getId).collect(Collectors.toSet());
    }
}
