/*
 * Serves official-account management: paged listings, detail, soft deauthorization,
 * missing-permission checks, operator settings and lookups by app id, user id or user name. The
 * two paged listings first narrow the candidate app ids through OperatorService. They then page
 * with OfficialAccountMapper.queryList and count with the same AccountQueryParam, writing totals
 * back into the caller's PageDto. List rows are enriched in batch with managers, their profiles
 * from UserInfoService and organization names, joined in memory by the private from methods. The
 * permission catalogue from getFunctionInfo lets detail and checkAuthorizedPermission turn the
 * comma-separated function ids stored on an account into id and description pairs.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.AccountType;
import cn.mirevo.scrm.weixin.enums.AuthStatus;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.OfficialAccountReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.OfficialAccountSettingReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.OfficialAccountDetailRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.OfficialAccountListRespDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;
import cn.mirevo.scrm.weixin.sdk.api.component.ComponentAuthAPI;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.enums.EnumConstant;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.StrIdAndNameDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.dto.AccountQueryParam;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperator;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountPermissions;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountPermissionsMapper;
import com.kuaike.scrm.dal.system.entity.Organization;
import com.kuaike.scrm.dal.system.mapper.OrganizationMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OfficialAccountServiceImpl implements OfficialAccountService {

    private static final Logger log = LoggerFactory.getLogger(OfficialAccountServiceImpl.class);

    @Value("${wx.component.appid}")
    private String componentAppid;
    @Autowired
    private ComponentAuthAPI componentAuthAPI;
    @Autowired
    private ComponentTokenService componentTokenService;

    @Resource
    private OfficialAccountMapper officialAccountMapper;
    @Resource
    private OfficialAccountPermissionsMapper permissionsMapper;

    @Autowired
    private UserInfoService userInfoService;

    @Resource
    private OrganizationMapper organizationMapper;

    @Autowired
    private OperatorService operatorService;

    @Override
    public List<OfficialAccountListRespDto> list(OfficialAccountReqDto params) {
        // The operator id is only checked for presence; the app-id filter below comes from
        // getCurrentManagerAppIds, not from this id.
        Preconditions.checkArgument(params.getOperatorId() != null, "user id must not be null");
        log.info("query official account list with params={}", params);

        List<String> appIds = operatorService.getCurrentManagerAppIds();
        // A null or empty set of managed app ids returns an empty list before any query, and on
        // this path the PageDto counts are left untouched.
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyList();
        }

        PageDto pageDto = params.getPageDto();
        // One AccountQueryParam drives both queryList and count, so the total and the page agree
        // on query text, managed app ids, the optional single appId and the bind-time sort flag.
        AccountQueryParam queryParam = AccountQueryParam.builder()
                .query(params.getQuery())
                .appIds(appIds).pageDto(pageDto)
                .appId(params.getAppId()).descendOrderByBindTime(params.getDescendOrderByBindTime()).build();
        List<OfficialAccount> accounts = officialAccountMapper.queryList(queryParam);
        Long count = officialAccountMapper.count(queryParam);

        // Counts go into the caller's PageDto even when the page is empty; e.g. a total of 23 with
        // 3 rows on the last page sets count=23 and curPageCount=3.
        if (pageDto != null) {
            pageDto.setCount(count.intValue());
            pageDto.setCurPageCount(accounts == null ? 0 : accounts.size());
        }

        if (CollectionUtils.isEmpty(accounts)) {
            return Collections.emptyList();
        }

        // query manager
        appIds = accounts.stream().map(OfficialAccount::getAppId).collect(Collectors.toList());
        // appIds is reassigned to the ids on this page only, so manager lookup covers just the
        // displayed rows; null is passed for the user filter together with the MANAGER identity
        // value.
        List<OfficialAccountOperator> managers = operatorService.getOperatorsWithUsers(null, UserIdentity.MANAGER.getValue(), appIds);
        // Managers are grouped by appId into sets, so a user listed twice for the same app appears
        // once in that row.
        Map<String, Set<Long>> appId2ManagerIdMap = managers.stream().collect(Collectors.groupingBy(
                OfficialAccountOperator::getAppId,
                Collectors.mapping(OfficialAccountOperator::getUserId, Collectors.toSet())));

        // All manager user ids across the page are gathered so profiles come from one
        // queryUserInfoMap call instead of one per row.
        Set<Long> staffIds = Sets.newHashSet();
        staffIds.addAll(managers.stream().map(OfficialAccountOperator::getUserId).collect(Collectors.toSet()));
        Map<Long, UserInfoRespDto> staffMap = userInfoService.queryUserInfoMap(staffIds);

        // query org
        List<Organization> orgs = organizationMapper.selectOrgByIds(accounts.stream().map(OfficialAccount::getNodeId).collect(Collectors.toList()));
        // Collectors.toMap throws IllegalStateException if two organizations share an id, and
        // NullPointerException on a null name; accounts whose node id has no match just get no
        // organization.
        Map<Long, String> orgIdAndNameMap = orgs.stream().collect(Collectors.toMap(Organization::getId, Organization::getName));

        List<OfficialAccountListRespDto> result = Lists.newArrayList();
        // Rows keep the mapper's order, one DTO per account.
        accounts.forEach(a -> result.add(from(a, orgIdAndNameMap, appId2ManagerIdMap, staffMap)));
        return result;
    }

    /**
     * Builds one list row; lookups that miss leave organization or managers unset instead of
     * failing.
     */
    private OfficialAccountListRespDto from(OfficialAccount account, Map<Long, String> orgIdAndNameMap,
                                            Map<String, Set<Long>> appId2ManagerIdMap,
                                            Map<Long, UserInfoRespDto> staffMap) {
        OfficialAccountListRespDto dto = new OfficialAccountListRespDto();
        dto.setAppId(account.getAppId());
        dto.setName(account.getNickName());
        dto.setAccountTypeEnum(EnumConstant.from(AccountType.getByValue(account.getServiceType())));
        dto.setBindTime(account.getAuthTime());
        dto.setHeadImg(account.getHeadImg());

        // 关联组织
        String orgName = orgIdAndNameMap.get(account.getNodeId());
        // A blank organization name counts as no organization, so the row carries neither the id
        // nor the name.
        if (StringUtils.isNotBlank(orgName)) {
            dto.setOrganization(new IdAndNameDto(account.getNodeId(), orgName));
        }

        Set<Long> managerIds = appId2ManagerIdMap.get(account.getAppId());
        // A null or empty manager set leaves managers unset; managers whose profile is absent from
        // staffMap are dropped, so the list can end up empty.
        if (CollectionUtils.isNotEmpty(managerIds)) {
            List<IdAndNameDto> managers = Lists.newArrayList();
            for (Long managerId : managerIds) {
                UserInfoRespDto staffInfo = staffMap.get(managerId);
                if (staffInfo != null) {
                    managers.add(new IdAndNameDto(staffInfo.getId(), staffInfo.getNickname()));
                }
            }
            dto.setManagers(managers);
        }
        return dto;
    }

    @Override
    public OfficialAccountDetailRespDto detail(OfficialAccountReqDto params) {
        log.info("get official account detail with params={}", params);

        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "appId is null");
        Preconditions.checkArgument(params.getOperatorId() != null, "userId is null");

        // Users for whom checkIsSystemUser returns true skip the membership check; others must
        // come back from getOperatorsWithUsers for this app, with no identity filter passed.
        Boolean isSystemUser = userInfoService.checkIsSystemUser(params.getOperatorId());
        if (!isSystemUser) {
            List<OfficialAccountOperator> officialAccountOperators = operatorService.getOperatorsWithUsers(Collections.singleton(params.getOperatorId()), null, Collections.singletonList(params.getAppId()));
            if (CollectionUtils.isEmpty(officialAccountOperators)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "查询人员不为该公众号管理员或者客服");
            }
        }

        OfficialAccount officialAccount = officialAccountMapper.getByAppId(params.getAppId());
        // An existing account in UNAUTHORIZED status is rejected like a missing one, so accounts
        // deauthorized by del are hidden from detail.
        if (null == officialAccount || officialAccount.getAuthStatus() == AuthStatus.UNAUTHORIZED.getValue()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号不存在或者已经取消授权");
        }

        // The whole permission catalogue is loaded; from resolves only the ids present on this
        // account.
        Map<Long, OfficialAccountPermissions> functionInfoMap = getFunctionInfo();

        return from(officialAccount, functionInfoMap);
    }

    private OfficialAccountDetailRespDto from(OfficialAccount officialAccount,
                                              Map<Long, OfficialAccountPermissions> functionInfoMap) {
        OfficialAccountDetailRespDto dto = new OfficialAccountDetailRespDto();
        dto.setName(officialAccount.getNickName());
        dto.setQrcodeUrl(officialAccount.getQrcodeUrl());
        dto.setHeadImg(officialAccount.getHeadImg());
        dto.setIntroduction(officialAccount.getSignature());
        // The list is set empty up front, so an account with no function ids returns an empty list
        // rather than null.
        dto.setFunctionInfo(Lists.newArrayList());
        List<IdAndNameDto> functionInfo = dto.getFunctionInfo();

        String functionInfoStr = officialAccount.getFunctionInfo();
        // Splitting skips empty pieces; e.g. "1,,15," yields "1" and "15". A non-numeric piece
        // makes Long.parseLong throw NumberFormatException, and ids missing from the catalogue are
        // skipped.
        List<String> functionIdStr = Splitter.on(",").omitEmptyStrings().splitToList(functionInfoStr);
        functionIdStr.forEach(s -> {
            Long id = Long.parseLong(s);
            OfficialAccountPermissions function = functionInfoMap.get(id);
            if (function != null) {
                functionInfo.add(new IdAndNameDto(id, function.getDescription()));
            }
        });

        return dto;
    }

    /**
     * Results are stored under the single key 'functionInfo' in the officialAccount cache, so
     * there is one catalogue map for all accounts.
     */
    @Cacheable(cacheNames = "officialAccount", key = "'functionInfo'")
    @Override
    public Map<Long, OfficialAccountPermissions> getFunctionInfo() {
        log.info("query all official account function info");

        // Permissions are keyed by id; a duplicate id makes toMap throw IllegalStateException.
        List<OfficialAccountPermissions> accountPermissions = permissionsMapper.selectAll();

        // 获取功能id至功能map映射
        return accountPermissions.stream().collect(Collectors.toMap(OfficialAccountPermissions::getId, Function.identity()));
    }

    /**
     * Deletion is soft: the row stays, its status becomes UNAUTHORIZED with a deauth time, then
     * operatorService.delete runs for the app. rollbackFor = Exception.class rolls back on checked
     * exceptions as well.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void del(OfficialAccountReqDto params) {
        log.info("del official account with params={}", params);

        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "appId is null");
        Preconditions.checkArgument(params.getOperatorId() != null, "userId is null");

        OfficialAccount officialAccount = officialAccountMapper.getByAppId(params.getAppId());
        if (null == officialAccount) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号不存在，无需删除");
        }

        // The manager gate runs after the existence check, so an unknown app reports not-found
        // even to a non-manager; membership uses getCurrentManagerAppIds, not
        // params.getOperatorId().
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        if (!managerAppIds.contains(params.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非经营者无法删除公众号");
        }

        officialAccount.setAuthStatus(AuthStatus.UNAUTHORIZED.getValue());
        officialAccount.setDeauthTime(new Date());
        officialAccountMapper.updateByPrimaryKeySelective(officialAccount);

        operatorService.delete(params.getAppId());
    }

    @Override
    public List<IdAndNameDto> checkAuthorizedPermission(OfficialAccountReqDto params) {
        // Only appId is validated; no operator or manager check happens here.
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "id is null");
        log.info("check official account function with params={}", params);
        OfficialAccount officialAccount = officialAccountMapper.getByAppId(params.getAppId());

        if (null == officialAccount) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号不存在");
        }
        String functionInfoStr = officialAccount.getFunctionInfo();
        List<String> functionIdStr = Splitter.on(",").omitEmptyStrings().splitToList(functionInfoStr);
        Map<Long, OfficialAccountPermissions> functionInfo = getFunctionInfo();

        // Returns essential permissions (isEssential equal to 1) whose id is missing from the
        // account's granted ids, compared as strings; e.g. granted "3,9" against essentials 3 and
        // 5 returns only 5.
        List<OfficialAccountPermissions> essentialPermissions = functionInfo.values().stream().filter(a -> a.getIsEssential() == 1).collect(Collectors.toList());

        List<IdAndNameDto> result = Lists.newArrayList();
        for (OfficialAccountPermissions officialAccountPermission : essentialPermissions) {
            if (!functionIdStr.contains(officialAccountPermission.getId().toString())) {
                OfficialAccountPermissions func = functionInfo.get(officialAccountPermission.getId());
                // The description becomes the name; Optional keeps a missing description as null
                // instead of throwing.
                result.add(new IdAndNameDto(officialAccountPermission.getId(), Optional.ofNullable(func)
                        .map(OfficialAccountPermissions::getDescription).orElse(null)));
            }
        }
        return result;
    }

    /**
     * The node id update and the manager reassignment share one transaction, so a failure in
     * modify rolls back the account update.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void supportSetting(OfficialAccountSettingReqDto params) {
        log.info("official account settings with params={}", params);

        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(params.getOperatorId() != null, "操作者id为用");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getManagerIds()), "运营者id为空");


        // The limit of 25 is checked on the size of managerIds as received, after the non-empty
        // check above.
        if (params.getManagerIds().size() > 25) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "同一公众号运营者数目不能超过25个");
        }

        // Unlike del, the manager gate runs before the account lookup, so a non-manager gets the
        // permission error even for an unknown app id.
        List<String> managerAppIds = operatorService.getCurrentManagerAppIds();
        if (!managerAppIds.contains(params.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "非经营者无法设置公众号");
        }

        OfficialAccount app = officialAccountMapper.getByAppId(params.getAppId());
        if (app == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号不存在");
        }

        // Only accounts with service type 2 and verify type 0 may be configured; any other
        // combination is refused before anything is written.
        if (app.getServiceType() != 2 || app.getVerifyType() != 0) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号不是微信认证的订阅号");
        }

        // The organization node from the request is written to the account before managers are
        // replaced.
        app.setNodeId(params.getNodeId());
        officialAccountMapper.updateByPrimaryKeySelective(app);

        // The request's operator id is passed as the acting user for the MANAGER reassignment.
        operatorService.modify(params.getAppId(), UserIdentity.MANAGER.getValue(), params.getManagerIds(), params.getOperatorId());
    }

    @Override
    public List<StrIdAndNameDto> simpleList(OfficialAccountReqDto params) {
        log.info("query app simple info with params={}", params);
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId must  not be null");

        // System users pass an empty user list and others pass only their own id, so the returned
        // operator rows decide which apps appear.
        Boolean isSystemUser = userInfoService.checkIsSystemUser(params.getOperatorId());
        List<Long> userIds = Lists.newArrayList();
        if (!isSystemUser) {
            userIds.add(params.getOperatorId());
        }

        List<OfficialAccountOperator> operatorInfo = operatorService.getOperatorsWithUsers(userIds, UserIdentity.MANAGER.getValue(), null);

        PageDto pageDto = params.getPageDto();
        // With no operator rows the PageDto is explicitly zeroed, unlike list, which returns early
        // without touching it.
        if (CollectionUtils.isEmpty(operatorInfo)) {
            if (pageDto != null) {
                pageDto.setCount(0);
                pageDto.setCurPageCount(0);
            }
            return Collections.emptyList();
        }

        // App ids can repeat when several operator rows share an app; they go straight into the
        // query filter.
        List<String> appIds = operatorInfo.stream().map(a -> a.getAppId()).collect(Collectors.toList());

        AccountQueryParam queryParam = AccountQueryParam.builder()
                .appIds(appIds).query(params.getQuery())
                .pageDto(pageDto).build();
        List<OfficialAccount> accounts = officialAccountMapper.queryList(queryParam);
        Long count = officialAccountMapper.count(queryParam);

        if (pageDto != null) {
            pageDto.setCount(count.intValue());
            pageDto.setCurPageCount(accounts == null ? 0 : accounts.size());
        }

        if (CollectionUtils.isEmpty(accounts)) {
            return Collections.emptyList();
        }

        // Each account is reduced to its app id and nickname.
        return accounts.stream().map(a -> new StrIdAndNameDto(a.getAppId(), a.getNickName())).collect(Collectors.toList());
    }

    @Override
    public List<OfficialAccount> queryOfficialAccountListByUserId(Long userId, Integer userIdentity, PageDto pageDto) {
        log.info("queryOfficialAccountListByUserId with userId={},userIdentity={},pageDto={}", userId, userIdentity, pageDto);
        Preconditions.checkArgument(userId != null);
        // The current user's business id from LoginUtils scopes both the page query and the count,
        // so results depend on the login context as well as the arguments.
        List<OfficialAccount> results = officialAccountMapper.queryOfficialAccountByUserId(userId, userIdentity, LoginUtils.getCurrentUserBizId(), pageDto);
        if (pageDto != null) {
            pageDto.setCount(officialAccountMapper.countOfficialAccountByUserId(userId, userIdentity, LoginUtils.getCurrentUserBizId()));
            // results.size() relies on the mapper returning a non-null list.
            pageDto.setCurPageCount(results.size());
        }
        return results;
    }

    @Override
    public OfficialAccount queryByAppId(String appId) {
        log.info("queryByAppId with appId={}", appId);
        // Blank app ids return null without a query, so callers get null both for blank input and
        // for unknown ids.
        if (StringUtils.isBlank(appId)) {
            return null;
        }
        return officialAccountMapper.getByAppId(appId);
    }

    /**
     * Cached per appId in appId2Entity; blank and unknown ids return 0L, a non-null value, so
     * those answers are cached too.
     */
    @Cacheable(cacheNames = "appId2Entity", key = "#p0")
    @Override
    public Long queryBuIdByAppId(String appId) {
        if (StringUtils.isBlank(appId)) {
            return 0L;
        }
        OfficialAccount record = officialAccountMapper.getByAppId(appId);
        return record == null ? 0L : record.getBizId().longValue();
    }

    @Override
    public Map<String, OfficialAccount> queryByAppIds(Collection<String> appIds) {
        log.info("queryByAppIds with appIds={}", appIds);
        if (CollectionUtils.isEmpty(appIds)) {
            return Maps.newHashMap();
        }
        // An empty input returns a new HashMap without calling the mapper; otherwise rows are
        // keyed by appId, and two rows with the same appId make toMap throw IllegalStateException.
        return officialAccountMapper.getByAppIds(appIds).stream().collect(Collectors.toMap(a -> a.getAppId(), a -> a));
    }

    @Override
    public OfficialAccount queryByUserName(String userName) {
        // Blank user names return null without a query.
        if (StringUtils.isNotBlank(userName)) {
            return officialAccountMapper.queryByUserName(userName);
        }
        return null;
    }
}
