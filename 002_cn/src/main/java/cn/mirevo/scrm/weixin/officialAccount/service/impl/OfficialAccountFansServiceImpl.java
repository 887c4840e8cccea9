/*
 * Serves the fan records of the official accounts an operator may manage: listing with paging,
 * detail lookup, note/remark/mobile edits, tagging, and several lookups keyed by app id and open
 * id. Every read or write that targets specific fans first checks their app ids against the app
 * ids that OperatorService permits for the operator. The list path combines several mappers: the
 * fans query and count, then per-fan tags, subscribe logs and account names, which
 * buildFansRespInfo merges into one DTO per fan. Tag writes run in transactions and either add
 * missing tags (postTags) or make the stored tags equal the requested set (singlePostTag).
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.enums.Sex;
import cn.mirevo.scrm.weixin.enums.Subscribe;
import cn.mirevo.scrm.weixin.enums.SubscribeEventType;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.enums.biz.SystemParamName;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.FansModReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.FansReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.TagReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansDetailRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.FansListRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.StringIdAndNameDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.kuaike.common.enums.EnumConstant;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.service.CustomerCenterService;
import com.kuaike.scrm.common.service.SettingService;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.fans.dto.AccountFansQueryParam;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansSubscribeLog;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansTag;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansSubscribeLogMapper;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansTagMapper;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkTagMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("officialAccountFansService")
public class OfficialAccountFansServiceImpl implements OfficialAccountFansService {

    private static final Logger log = LoggerFactory.getLogger(OfficialAccountFansServiceImpl.class);

    @Resource
    private OfficialAccountFansMapper fansMapper;

    @Resource
    private OfficialAccountMapper officialAccountMapper;

    @Resource
    private OfficialAccountFansTagMapper fansTagMapper;

    @Resource
    private OfficialAccountFansSubscribeLogMapper subscribeLogMapper;

    /**
     * Used only by checkTags, to confirm that requested tag ids resolve within the current user's
     * corp.
     */
    @Resource
    private WeworkTagMapper weworkTagMapper;

    @Autowired
    private OfficialAccountFansTagService fansTagService;

    /**
     * Supplies the app ids an operator may act on, both for list filtering and for the permission
     * check in beforeHandlerFansValidate.
     */
    @Autowired
    private OperatorService operatorService;

    @Autowired
    private SettingService settingService;

    /**
     * Used only by singlePostTag, to push the fan as a customer and push its newly added tags.
     */
    @Autowired
    private CustomerCenterService customerCenterService;

    @Override
    public List<FansListRespDto> list(FansReqDto fansReqDto) {
        log.info("query official fans list with params={}", fansReqDto);
        Preconditions.checkArgument(fansReqDto.getOperatorId() != null, "operatorId is null");
        StopWatchDto timer = new StopWatchDto("weixinFansList", true, log);
        timer.start("getCurrentManagerAppIds");
        List<String> ableHandledAppIds = operatorService.getCurrentManagerAppIds();
        timer.stop();
        if (StringUtils.isNotBlank(fansReqDto.getAppId())) {
            // A requested app id outside the manager's accounts yields an empty list rather than
            // an error.
            if (!ableHandledAppIds.contains(fansReqDto.getAppId())) {
                timer.print();
                return Collections.emptyList();
            }
            // Narrows the permitted list to the single requested app id, e.g. permitted [a, b, c]
            // with request b leaves [b].
            ableHandledAppIds.retainAll(Lists.newArrayList(fansReqDto.getAppId()));
        }
        if (CollectionUtils.isEmpty(ableHandledAppIds)) {
            timer.print();
            return Collections.emptyList();
        }
        timer.start("getByAppIds");
        List<OfficialAccount> officialAccounts = officialAccountMapper.getByAppIds(ableHandledAppIds);
        timer.stop();
        Map<String, OfficialAccount> officialAccountMap = officialAccounts.stream()
                .collect(Collectors.toMap(OfficialAccount::getAppId, Function.identity()));
        timer.start("getBlackWechatKickOutContact");
        // A setting value of 0, which is also the default when the setting is absent, makes
        // showBlackList true; any other value makes it false. The flag is passed to the query.
        Boolean showBlackList = settingService.getIntegerOrDefault(LoginUtils.getCurrentUserBizId(), SystemParamName.BLACK_WECHAT_KICK_OUT_CONTACT.getKey(), 0) == 0;
        timer.stop();

        PageDto pageDto = fansReqDto.getPageDto();
        AccountFansQueryParam queryParam = new AccountFansQueryParam();
        // Copies matching properties from the request, and the lines after it overwrite the app-id
        // scope, the blacklist flag and the tag filter. So the copied values must be set before
        // these overrides.
        BeanUtils.copyProperties(fansReqDto, queryParam);
        queryParam.setAppIds(ableHandledAppIds);
        queryParam.setShowBlackList(showBlackList);
        if (fansReqDto.getTagId() != null) {
            // A single tag filter is wrapped in a one-element list because the query param takes a
            // list of tag ids.
            List<String> tagIds = Lists.newArrayList();
            tagIds.add(fansReqDto.getTagId());
            queryParam.setTagIds(tagIds);
        }
        timer.start("queryList");
        List<OfficialAccountFans> fansList = fansMapper.queryList(queryParam);
        timer.stop();
        timer.start("count");
        Long count = fansMapper.count(queryParam);
        timer.stop();

        if (pageDto != null) {
            // count.intValue() assumes the mapper returns a non-null count that fits in an int.
            pageDto.setCount(count.intValue());
            pageDto.setCurPageCount(fansList == null ? 0 : fansList.size());
        }
        if (CollectionUtils.isEmpty(fansList)) {
            timer.print();
            return Collections.emptyList();
        }

        List<String> fansIdList = fansList.stream().map(it -> it.getUniqueId()).collect(Collectors.toList());
        timer.start("queryFansTagInfo");
        Map<String, List<WeworkTagDto>> fansId2TagMap = fansTagService.queryFansTagInfo(fansIdList);
        timer.stop();

        //订阅取消订阅界面记录
        timer.start("queryFansSubscribeRecords");
        List<OfficialAccountFansSubscribeLog> logs = subscribeLogMapper.queryFansSubscribeRecords(Sets.newHashSet(fansIdList));
        timer.stop();
        // Groups the logs by fan unique id so buildFansRespInfo can find each fan's records by the
        // same key used for tags.
        Map<String, List<OfficialAccountFansSubscribeLog>> fansLogMap = logs.stream().collect(Collectors.groupingBy(OfficialAccountFansSubscribeLog::getOfficialAccountFansId));
        timer.print();

        List<FansListRespDto> result = Lists.newArrayList();
        fansList.forEach(fans -> {
            result.add(buildFansRespInfo(fans, fansId2TagMap, officialAccountMap, fansLogMap));
        });
        return result;
    }

    /**
     * Maps one fan row to its list DTO, using lookup maps prepared in bulk by the caller. A fan
     * with no entry in the tag map gets an empty tag list. Null tag entries are filtered out.
     * Account info is set only when the fan's app id is in the account map. Operate records keep
     * the order of the fan's log list, and a null or empty log map gives an empty record list.
     */
    public static FansListRespDto buildFansRespInfo(OfficialAccountFans fans, Map<String, List<WeworkTagDto>> fansId2TagsMap, Map<String, OfficialAccount> officialAccountMap, Map<String, List<OfficialAccountFansSubscribeLog>> fansLogMap) {
        FansListRespDto dto = new FansListRespDto();
        dto.setId(fans.getUniqueId());
        dto.setAppId(fans.getAppId());
        dto.setNickname(fans.getNickname());
        dto.setOpenId(fans.getOpenId());
        dto.setRemark(fans.getRemark());
        dto.setSubscribeTime(fans.getSubscribeTime());
        dto.setUnsubscribeTime(fans.getUnsubscribeTime());
        List<WeworkTagDto> tagAndFlowList = fansId2TagsMap.getOrDefault(fans.getUniqueId(), Lists.newArrayList());
        dto.setTagAndFlowInfoList(tagAndFlowList.stream().filter(Objects::nonNull).collect(Collectors.toList()));
        dto.setNoteName(fans.getNoteName());
        dto.setHeadImgUrl(fans.getHeadImgUrl());
        dto.setCountry(fans.getCountry());
        dto.setProvince(fans.getProvince());
        dto.setCity(fans.getCity());
        dto.setMobile(fans.getMobile());
        dto.setSubscribeEnum(EnumConstant.from(Subscribe.getByValue(fans.getSubscribe())));
        dto.setSexEnum(EnumConstant.from(Sex.getByValue(fans.getSex())));
        dto.setIsInBlackList(fans.getIsInBlacklist());
        OfficialAccount officialAccount = officialAccountMap.get(fans.getAppId());
        if (officialAccount != null) {
            dto.setOfficialAccountInfo(new StringIdAndNameDto(officialAccount.getAppId(), officialAccount.getNickName()));
        }
        List<FansListRespDto.OperateRecord> operateRecords = Lists.newArrayList();
        if (fansLogMap != null && !fansLogMap.isEmpty()) {
            List<OfficialAccountFansSubscribeLog> logs = fansLogMap.get(fans.getUniqueId());
            if (CollectionUtils.isNotEmpty(logs)) {
                logs.forEach(item -> {
                    // getOperateType().intValue() requires a non-null operate type on every log
                    // row.
                    operateRecords.add(new FansListRespDto.OperateRecord(EnumConstant.from(SubscribeEventType.getByValue(item.getOperateType().intValue())), item.getOperateTime()));
                });
            }
        }
        dto.setOperateRecords(operateRecords);
        return dto;
    }

    @Override
    public FansDetailRespDto detail(FansReqDto fansReqDto) {
        log.info("get fans detail with params={}", fansReqDto);
        Preconditions.checkArgument(fansReqDto.getOperatorId() != null, "operatorId must not be null");
        OfficialAccountFans fans;
        if (StringUtils.isNotBlank(fansReqDto.getId())) {
            fans = fansMapper.selectByUniqueId(fansReqDto.getId());
        } else if (StringUtils.isNotBlank(fansReqDto.getAppId()) && StringUtils.isNotBlank(fansReqDto.getOpenId())) {
            fans = fansMapper.getFansByAppIdAndOpenId(fansReqDto.getAppId(), fansReqDto.getOpenId());
        } else {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "id is null");
        }
        if (null == fans) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "粉丝不存在");
        }
        beforeHandlerFansValidate(fansReqDto.getOperatorId(), null, Lists.newArrayList(fans));
        Map<String, List<WeworkTagDto>> fansTagAndFlowMap = fansTagService.queryFansTagInfo(Lists.newArrayList(fans.getUniqueId()));
        FansDetailRespDto result = new FansDetailRespDto();
        // copyProperties fills the matching fields; id and sexEnum are set after it because the
        // DTO's id is the fan's unique id and sex needs enum conversion.
        BeanUtils.copyProperties(fans, result);
        result.setSexEnum(EnumConstant.from(Sex.getByValue(fans.getSex())));
        result.setId(fans.getUniqueId());
        // Tags are set only when the tag map has entries. Otherwise tagAndFlowInfoList keeps
        // whatever copyProperties or the DTO default left there.
        if (!fansTagAndFlowMap.isEmpty()) {
            List<WeworkTagDto> tagAndFlowLevelDtoList = fansTagAndFlowMap.get(fans.getUniqueId());
            result.setTagAndFlowInfoList(tagAndFlowLevelDtoList);
        }
        return result;
    }

    /**
     * Throws unless every fan's app id is among the operator's permitted app ids for the given
     * identity. An empty fan list passes, because containsAll of nothing is true.
     */
    private void beforeHandlerFansValidate(Long operatorId, Integer userIdentity, List<OfficialAccountFans> fansList) {
        List<String> fansAppIds = fansList.stream().map(item -> item.getAppId()).collect(Collectors.toList());
        List<String> appIds = operatorService.getPermitAppIds(operatorId, userIdentity);
        if (!appIds.containsAll(fansAppIds)) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "存在粉丝不属于可以操作的公众号");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void postTags(TagReqDto params) {
        log.info("post tag on fans with params={}", params);
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getFansIds()), "fansIds must not be empty");
        params.commonValidate();
        List<String> reqTagIds = params.getTagIdAndFlowIdList();
        // An empty tag list is a no-op; it returns before any fan lookup or permission check.
        if (CollectionUtils.isEmpty(reqTagIds)) {
            return;
        }
        List<OfficialAccountFans> fansList = fansMapper.selectByUniqueIds(params.getFansIds());
        // Unlike detail, mod and singlePostTag, this check passes the manager identity.
        beforeHandlerFansValidate(params.getOperatorId(), UserIdentity.MANAGER.getValue(), fansList);
        checkTags(reqTagIds);

        List<OfficialAccountFansTag> existFansTags = fansTagMapper.queryTagsByFansIds(params.getFansIds());
        Map<String, List<OfficialAccountFansTag>> fans2TagsMap = existFansTags.stream().collect(Collectors.groupingBy(OfficialAccountFansTag::getOfficialAccountFansId));
        List<OfficialAccountFansTag> saveFansTags = Lists.newArrayList();

        for (OfficialAccountFans fans : fansList) {
            String fansId = fans.getUniqueId();
            List<OfficialAccountFansTag> fansTags = fans2TagsMap.getOrDefault(fansId, Lists.newArrayList());
            List<String> existTagIds = fansTags.stream().map(it -> it.getOfficialAccountTagId()).collect(Collectors.toList());
            for (String tagId : reqTagIds) {
                if (!existTagIds.contains(tagId)) {
                    // The creator is the logged-in user's id, not the operatorId carried in the
                    // request.
                    saveFansTags.add(buildFansTag(fansId, tagId, LoginUtils.getCurrentUserId()));
                }
            }
        }
        if (CollectionUtils.isNotEmpty(saveFansTags)) {
            fansTagMapper.saveAll(saveFansTags);
        }
    }

    /**
     * Builds an unsaved fan-tag link stamped with the current login's biz and corp ids. The
     * operatorId argument becomes the creator id.
     */
    private OfficialAccountFansTag buildFansTag(String fansId, String tagId, Long operatorId) {
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        OfficialAccountFansTag fansTag = new OfficialAccountFansTag();
        fansTag.setBizId(userInfo.getBizId());
        fansTag.setCorpId(userInfo.getCorpId());
        fansTag.setOfficialAccountFansId(fansId);
        fansTag.setOfficialAccountTagId(tagId);
        fansTag.setCreatorId(operatorId);
        return fansTag;
    }

    /**
     * Rejects the request only when none of the tag ids resolve in the current corp. A list where
     * some ids match still passes. An empty list skips the lookup entirely.
     */
    private void checkTags(List<String> tagIds) {
        if (CollectionUtils.isNotEmpty(tagIds)) {
            Map<String, String> tagMap = weworkTagMapper.selectTagIdAndNameByCorpIdAndTagIds(LoginUtils.getCurrentUserCorpId(), tagIds);
            if (CollectionUtils.isEmpty(tagMap.values())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "标签不存在");
            }
        }
    }

    /**
     * 单独打标签
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void singlePostTag(TagReqDto params) {
        Preconditions.checkArgument(params.getFansId() != null, "fansId must not be null");
        params.commonValidate();
        CurrentUserInfo userInfo = LoginUtils.getCurrentUser();
        List<String> tagIds = params.getTagIdAndFlowIdList();
        if (tagIds == null) {
            tagIds = Lists.newArrayList();
        }
        OfficialAccountFans fans = fansMapper.selectByUniqueId(params.getFansId());
        if (fans == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "粉丝不存在");
        }
        beforeHandlerFansValidate(params.getOperatorId(), null, Lists.newArrayList(fans));
        checkTags(tagIds);
        // The loop below deletes from existTagIds, so this read must come before any insert or
        // delete.
        List<OfficialAccountFansTag> existTags = fansTagMapper.queryTagByTypeAndFansId(params.getFansId());
        Set<String> existTagIds = existTags.stream().map(OfficialAccountFansTag::getOfficialAccountTagId).collect(Collectors.toSet());
        //既已存在又在请求中的标签，保持不变
        List<String> commonTagIds = Lists.newArrayList(tagIds);
        commonTagIds.retainAll(existTagIds);

        // After these two removals, tagIds holds only the additions and existTagIds holds only the
        // deletions.
        tagIds.removeAll(commonTagIds);
        existTagIds.removeAll(commonTagIds);

        if (CollectionUtils.isNotEmpty(tagIds)) {
            List<OfficialAccountFansTag> fansTags = Lists.newArrayList();
            tagIds.forEach(tagId -> {
                OfficialAccountFansTag fansTag = new OfficialAccountFansTag();
                fansTag.setBizId(userInfo.getBizId());
                fansTag.setCorpId(userInfo.getCorpId());
                fansTag.setOfficialAccountFansId(fans.getUniqueId());
                fansTag.setOfficialAccountTagId(tagId);
                fansTag.setCreatorId(params.getOperatorId());
                fansTags.add(fansTag);
            });
            fansTagMapper.saveAll(fansTags);
            // The customer center is notified only when tags are added; deletions are not pushed.
            // If the fan has no customer number yet, it is pushed as a customer first, and the
            // number is read again from the same object after that call.
            String customerNum = fans.getCustomerNum();
            if (StringUtils.isEmpty(customerNum)) {
                customerCenterService.pushOfficialFansCustomer(fans);
                customerNum = fans.getCustomerNum();
            }
            customerCenterService.pushTagRelation(userInfo.getBizId(), null, customerNum, tagIds, Lists.newArrayList());
        }
        if (CollectionUtils.isNotEmpty(existTagIds)) {
            fansTagMapper.delByFansIdAndTagIds(fans.getUniqueId(), existTagIds);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void mod(FansModReqDto params) {
        log.info("mod fans info with params={}", params);
        Preconditions.checkArgument(StringUtils.isNotBlank(params.getId()), "id must not be blank");
        Preconditions.checkArgument(params.getOperatorId() != null, "operatorId must not be null");
        Preconditions.checkArgument(params.getNoteName() != null || params.getRemark() != null || params.getMobile() != null, "update info is blank");
        OfficialAccountFans fans = fansMapper.selectByUniqueId(params.getId());
        if (null == fans) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "粉丝不存在");
        }
        beforeHandlerFansValidate(params.getOperatorId(), null, Lists.newArrayList(fans));
        OfficialAccountFans updateFans = new OfficialAccountFans();
        updateFans.setNoteName(params.getNoteName());
        updateFans.setUniqueId(params.getId());
        updateFans.setRemark(params.getRemark());
        updateFans.setMobile(params.getMobile());
        fansMapper.updateByUniqueId(updateFans);
    }

    /**
     * 根据appId，openId返回粉丝，按openId分组
     */
    @Override
    public Map<String, OfficialAccountFans> queryByFansId(String appId, Collection<String> openIds) {
        log.info("queryByFansId with appId={},openIds={}", appId, openIds);
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null or empty");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(openIds), "openIds is null or empty");
        List<OfficialAccountFans> fans = fansMapper.selectByAppIdOpenIds(appId, openIds);
        return fans.stream().collect(Collectors.toMap(item -> item.getOpenId(), item -> item));
    }

    /**
     * 通过appId，openId查询粉丝对象
     */
    @Override
    public OfficialAccountFans queryByFansId(String appId, String openId) {
        log.info("queryByFansId with appId={},openId={}", appId, openId);
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null or empty");
        Preconditions.checkArgument(StringUtils.isNotEmpty(openId), "openIds is null or empty");
        List<OfficialAccountFans> fans = fansMapper.selectByAppIdOpenIds(appId, Collections.singletonList(openId));
        if (CollectionUtils.isNotEmpty(fans)) {
            return fans.get(0);
        }
        return null;
    }

    /**
     * 粉丝模糊查询
     */
    @Override
    public List<OfficialAccountFans> searchFans(String appId, Long userId, String query, PageDto pageDto) {
        Preconditions.checkArgument(StringUtils.isNotEmpty(query));
        Preconditions.checkArgument(userId != null);
        List<String> permits = operatorService.getPermitAppIds(userId, UserIdentity.SERVICE_PERSONNEL.getValue());
        Set<String> appIds = Sets.newHashSet(permits);
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyList();
        }
        // isNoneBlank with a single argument acts like isNotBlank: a null or whitespace appId
        // keeps all permitted apps.
        if (StringUtils.isNoneBlank(appId)) {
            if (!appIds.contains(appId)) {
                return Lists.newArrayList();
            }
            appIds = Collections.singleton(appId);
        }
        List<OfficialAccountFans> result = fansMapper.search(appIds, userId, query, pageDto);
        if (pageDto != null) {
            pageDto.setCurPageCount(result.size());
            pageDto.setCount(fansMapper.countSearch(appIds, userId, query));
        }
        return result;
    }

    @Override
    public Map<String, OfficialAccountFans> queryByAppIdOpenId(Set<String> appIdOpenIdSets) {
        log.info("queryByAppIdOpenId with appIdOpenIdSets={}", appIdOpenIdSets);
        if (CollectionUtils.isEmpty(appIdOpenIdSets)) {
            return Maps.newHashMap();
        }
        List<AppIdOpenIdDto> list = appIdOpenIdSets.stream().map(item -> {
            String[] arr = item.split("##");
            return new AppIdOpenIdDto(arr[0], arr[1]);
        }).collect(Collectors.toList());
        List<OfficialAccountFans> fansList = fansMapper.selectByAppIdsAndOpenIds(list);
        if (CollectionUtils.isEmpty(fansList)) {
            return Maps.newHashMap();
        }
        return fansList.stream().collect(Collectors.toMap(item -> String.format("%s##%s", item.getAppId(), item.getOpenId()), item -> item));
    }

    @Override
    public Map<String, OfficialAccountFans> queryByAppIdOpenId(String appId, Set<String> openIdSets) {
        log.info("queryByAppIdOpenId with appId={},openIdSets={}", appId, openIdSets);
        if (CollectionUtils.isEmpty(openIdSets)) {
            return Maps.newHashMap();
        }
        List<OfficialAccountFans> fansList = fansMapper.selectByAppIdAndOpenIds(appId, openIdSets);
        if (CollectionUtils.isEmpty(fansList)) {
            return Maps.newHashMap();
        }
        return fansList.stream().collect(Collectors.toMap(item -> String.format("%s##%s", item.getAppId(), item.getOpenId()), item -> item));
    }

    @Override
    public Map<String, List<String>> queryAppBlackList(Collection<String> appIds) {
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyMap();
        }
        return fansMapper.queryAppBlacklist(appIds);
    }

    @Override
    public Map<String, String> queryNicknameByFansId(String appId, List<String> openIds) {
        log.info("queryNicknameByFansId with appId={},openIds={}", appId, openIds);
        Preconditions.checkArgument(StringUtils.isNotEmpty(appId), "appId is null or empty");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(openIds), "openIds is null or empty");
        return fansMapper.queryNicknameByAppIdOpenIds(appId, openIds);
    }
}
