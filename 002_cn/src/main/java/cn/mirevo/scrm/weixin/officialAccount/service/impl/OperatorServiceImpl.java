/*
 * Manages which users hold a given role on an official account, stored as operator rows keyed by
 * app id, role and user id, and answers permission questions from those rows. modify compares the
 * requested users with the existing rows, deletes the rows no longer wanted and inserts the new
 * ones in one transaction. An empty request is passed on to delete, which clears the role. The
 * read methods build an AccountOperatorQueryParam carrying the current login's bizId and run it
 * through the mapper. For system users that query is made without their own user id.
 * hasRolePermission and isManager are built on getPermitAppIds.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.utils.FilterUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.dto.AccountOperatorQueryParam;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperator;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperatorCriteria;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountOperatorMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.base.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OperatorServiceImpl implements OperatorService {

    private static final Logger log = LoggerFactory.getLogger(OperatorServiceImpl.class);

    @Resource
    private OfficialAccountOperatorMapper operatorMapper;
    
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Replaces the set of users holding roleId on appId with userIds. Example: existing {1,2,3}
     * and requested {2,3,4} give the intersection {2,3}, which is removed from both sides. The row
     * for 1 is deleted, a row for 4 is inserted, and the rows for 2 and 3 are left untouched.
     * rollbackFor = Exception.class makes the delete and the insert roll back together, checked
     * exceptions included.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void modify(String appId, Integer roleId, Collection<Long> userIds, Long operatorId) {
        log.info("modify officla account operators with appId = {}, roleId={}, userIds={}, operatorId={}",
                appId, roleId, userIds, operatorId);
        // With a single argument, isNoneBlank is true only when appId is not null, not empty and
        // not whitespace.
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号id为空");
        Preconditions.checkArgument(roleId != null, "角色id为空");
        Preconditions.checkArgument(operatorId != null, "操作者id为空");

        // The current login supplies the bizId and corpId stamped on each inserted row.
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();

        Set<Long> userIdSet = FilterUtils.filterSet(userIds);
        // 如果更新为空表示清空
        if (CollectionUtils.isEmpty(userIdSet)) {
            // delete checks the same arguments again and removes every row for this appId and
            // role.
            delete(appId, roleId, operatorId);
            return;
        }

        // 先查询已存在userIds, 取交集，过滤掉交集
        OfficialAccountOperatorCriteria example = new OfficialAccountOperatorCriteria();
        // Existing rows are matched on appId and role only; bizId is not part of this criteria.
        example.createCriteria().andAppIdEqualTo(appId).andUserIdentityEqualTo(roleId);
        List<OfficialAccountOperator> exist = operatorMapper.selectByExample(example);
        Set<Long> existUserIdSet = exist.stream().map(it -> it.getUserId()).collect(Collectors.toSet());
        // The copy lets retainAll work without shrinking existUserIdSet, which the delete step
        // still needs.
        Set<Long> intersect = Sets.newHashSet(existUserIdSet);
        intersect.retainAll(userIdSet);

        // 如果有交集，需要从新增队列剔除
        if (CollectionUtils.isNotEmpty(intersect)) {
            // After these removals, userIdSet holds only the users to add and existUserIdSet only
            // the users to drop.
            userIdSet.removeAll(intersect);
            existUserIdSet.removeAll(intersect);
        }

        if (CollectionUtils.isNotEmpty(existUserIdSet)) {
            OfficialAccountOperatorCriteria filter = new OfficialAccountOperatorCriteria();
            filter.createCriteria().andAppIdEqualTo(appId).andUserIdentityEqualTo(roleId)
                    .andUserIdIn(Lists.newArrayList(existUserIdSet));
            // The delete is scoped by appId and role, so other roles held by the same users are
            // kept.
            operatorMapper.deleteByFilter(filter);
        }

        if (CollectionUtils.isNotEmpty(userIdSet)) {
            List<OfficialAccountOperator> list = Lists.newArrayList();
            userIdSet.forEach(userId -> {
                OfficialAccountOperator operator = new OfficialAccountOperator();
                // Tenant fields come from the caller's login, not from the existing rows.
                operator.setBizId(userInfo.getBizId());
                operator.setCorpId(userInfo.getCorpId());
                operator.setAppId(appId);
                operator.setUserId(userId);
                operator.setUserIdentity(roleId);
                // operatorId is recorded as the creator of each new row.
                operator.setCreatorId(operatorId);
                list.add(operator);
            });
            operatorMapper.saveAll(list);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(String appId, Integer roleId, Long operatorId) {
        log.info("delete operator with appId={}, roleId={}", appId, roleId);
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号id为空");
        Preconditions.checkArgument(roleId != null, "角色id为空");
        Preconditions.checkArgument(operatorId != null, "操作者id为空");

        // Removes every user of this role on the account; operatorId is checked but not stored
        // anywhere.
        OfficialAccountOperatorCriteria filter = new OfficialAccountOperatorCriteria();
        filter.createCriteria().andAppIdEqualTo(appId).andUserIdentityEqualTo(roleId);
        operatorMapper.deleteByFilter(filter);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(String appId) {
        log.info("delete operator with appId={}", appId);
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号id为空");
        OfficialAccountOperatorCriteria filter = new OfficialAccountOperatorCriteria();
        // With no role condition, rows for all roles of the account are removed.
        filter.createCriteria().andAppIdEqualTo(appId);
        operatorMapper.deleteByFilter(filter);
    }

    @Override
    public List<String> getPermitAppIds(Long userId, Integer roleId) {
        Preconditions.checkArgument(userId != null, "userId is null");
        // Shorthand used by hasRolePermission; it passes null as the app id filter.
        return getPermitAppIds(userId, roleId, null);
    }

    @Override
    public List<String> getPermitAppIds(Long userId, Integer roleId, Collection<String> queryAppIds) {
        Preconditions.checkArgument(userId != null, "用户id为空");
        List<Long> userIds = Lists.newArrayList(userId);
        // For a system user the user filter becomes an empty list instead of a list holding their
        // own id, so the query is not built around rows naming that user.
        Boolean isSystemUser = userInfoService.checkIsSystemUser(userId);
        if (isSystemUser) {
            userIds = Collections.emptyList();
        }
        // No distinct is applied here, so an app id appears once for each matching row.
        return getOperatorsWithUsers(userIds, roleId, queryAppIds)
                .stream()
                .map(OfficialAccountOperator::getAppId)
                .collect(Collectors.toList());
    }

    @Override
    public int countOperators(Collection<Long> userIds, Integer roleId, Collection<String> queryAppIds) {
        // The query carries the current login's bizId alongside the role, users and app ids.
        AccountOperatorQueryParam operatorQuery = AccountOperatorQueryParam.builder()
                .userIdentity(roleId)
                .userIds(userIds)
                .appIds(queryAppIds)
                .bizId(LoginUtils.getCurrentUserBizId()).build();
        return operatorMapper.countOperators(operatorQuery);
    }

    @Override
    public List<OfficialAccountOperator> getOperatorsWithUsers(Collection<Long> userIds, Integer roleId,
                                                               Collection<String> queryAppIds) {
        AccountOperatorQueryParam operatorQuery = AccountOperatorQueryParam.builder()
                .userIdentity(roleId)
                .userIds(userIds)
                .appIds(queryAppIds)
                .bizId(LoginUtils.getCurrentUserBizId()).build();
        List<OfficialAccountOperator> operators = operatorMapper.queryList(operatorQuery);
        // A null or empty mapper result becomes Collections.emptyList(), so callers never receive
        // null.
        if (CollectionUtils.isEmpty(operators)) {
            return Collections.emptyList();
        }
        return operators;
    }

    @Override
    public boolean hasRolePermission(Long userId, String appId, Integer roleId) {
        Preconditions.checkArgument(userId != null, "用户id为空");
        Preconditions.checkArgument(roleId != null, "角色id为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(appId), "公众号appId为空");
        // Example: permitted [a, b] and appId b gives true. An empty permitted list returns false
        // early.
        List<String> permitAppIds = getPermitAppIds(userId, roleId);
        if (CollectionUtils.isEmpty(permitAppIds)) {
            return false;
        }
        // The set gives constant-time lookup and collapses app ids repeated across rows.
        Set<String> permit = Sets.newHashSet(permitAppIds);
        return permit.contains(appId);
    }

    @Override
    public boolean hasRolePermission(Long userId, Collection<String> appIds, Integer roleId) {
        Preconditions.checkArgument(userId != null, "用户id为空");
        Preconditions.checkArgument(roleId != null, "角色id为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(appIds), "公众号appId为空");
        List<String> permitAppIds = getPermitAppIds(userId, roleId);
        if (CollectionUtils.isEmpty(permitAppIds)) {
            return false;
        }
        Set<String> permit = Sets.newHashSet(permitAppIds);
        // Every requested app id must be permitted: permitted {a,b} with appIds [a,c] gives false.
        return permit.containsAll(appIds);
    }

    @Override
    public boolean isManager(Long userId, String appId) {
        return hasRolePermission(userId, appId, UserIdentity.MANAGER.getValue());
    }

    @Override
    public boolean isManager(Long userId, Collection<String> appIds) {
        return hasRolePermission(userId, appIds, UserIdentity.MANAGER.getValue());
    }

    @Override
    public List<String> getCurrentUserAppIds(Integer roleId) {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        // Both checks throw IllegalArgumentException with the message when no user is logged in.
        Preconditions.checkArgument(currentUser != null, "用户未登录");
        Preconditions.checkArgument(currentUser.getId() != null, "用户未登录");
        AccountOperatorQueryParam operatorQuery = AccountOperatorQueryParam.builder()
                .userIdentity(roleId)
                .bizId(LoginUtils.getCurrentUserBizId())
                .build();
        // The system-user rule matches getPermitAppIds, except that here the user id is left unset
        // rather than passed as an empty list.
        Boolean isSystemUser = userInfoService.checkIsSystemUser(currentUser.getId());
        if (!isSystemUser) {
            operatorQuery.setUserId(currentUser.getId());
        }
        List<OfficialAccountOperator> accountOperators = operatorMapper.queryList(operatorQuery);
        if (CollectionUtils.isEmpty(accountOperators)) {
            return Collections.emptyList();
        }
        return accountOperators.stream()
                .map(OfficialAccountOperator::getAppId)
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getCurrentManagerAppIds() {
        CurrentUserInfo currentUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(currentUser != null, "用户未登录");
        Preconditions.checkArgument(currentUser.getId() != null, "用户未登录");
        // Delegates with the MANAGER role value; getCurrentUserAppIds runs the same login checks
        // again.
        return getCurrentUserAppIds(UserIdentity.MANAGER.getValue());
    }
}
