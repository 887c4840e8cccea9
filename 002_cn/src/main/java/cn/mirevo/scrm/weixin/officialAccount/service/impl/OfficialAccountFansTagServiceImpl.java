/*
 * Links official-account fans to tags, and counts or lists fans' open ids by mass-message send
 * conditions. A fans id is the MD5 of appId, an underscore and openId, and fan-tag links are read
 * and written by that id. queryFansTagInfo groups links per fan and names each tag through the
 * wework tag mapper, scoped to the logged-in user's corp. statFansCount and getOpenIdsByCondition
 * share the same scope rules: with no tag, area or sex filter, EXCLUDE widens to ALL and PART
 * yields nothing. Outside ALL only the OR tag relation is handled, and buildPage writes totals
 * into the caller's page object.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.message.dto.MassMessageSendCondition;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.dto.resp.IdAndNameDto;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansTag;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansTagMapper;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;
import com.kuaike.scrm.dal.weworkTag.mapper.WeworkTagMapper;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OfficialAccountFansTagServiceImpl implements OfficialAccountFansTagService {
    private static final Logger log = LoggerFactory.getLogger(OfficialAccountFansTagServiceImpl.class);
    @Resource
    private OfficialAccountFansTagMapper fansTagMapper;

    @Resource
    private OfficialAccountFansMapper officialAccountFansMapper;

    @Resource
    private WeworkTagMapper weworkTagMapper;

    @Resource
    private OfficialAccountMapper officialAccountMapper;

    /**
     * Null or empty appIds return an empty map without a mapper call.
     */
    @Override
    public Map<String, List<String>> queryAppPostTagIds(Collection<String> appIds) {
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyMap();
        }
        return this.fansTagMapper.queryAppPostTagIds(appIds);
    }

    /**
     * Builds a list of tags for each fans id. Example: links (f1,t1), (f1,t2), (f2,t1) give f1 ->
     * [t1, t2] and f2 -> [t1]. Names come from one lookup over the distinct non-null tag ids, and
     * an id missing from that lookup gets a null name.
     */
    @Override
    public Map<String, List<WeworkTagDto>> queryFansTagInfo(Collection<String> uniqueIds) {
        if (CollectionUtils.isEmpty(uniqueIds)) {
            return Collections.emptyMap();
        }
        List<OfficialAccountFansTag> list = fansTagMapper.queryTagsByFansIds(uniqueIds);
        if (CollectionUtils.isEmpty(list)) {
            return Collections.emptyMap();
        }
        Set<String> wechatGroupIds = list.stream().map(OfficialAccountFansTag::getOfficialAccountTagId)
                .filter(Objects::nonNull).collect(Collectors.toSet());
        // Tag names are resolved only within the current user's corp, so this needs a login
        // context.
        Map<String, String> tagMap = weworkTagMapper.selectTagIdAndNameByCorpIdAndTagIds(LoginUtils.getCurrentUserCorpId(), wechatGroupIds);

        Map<String, List<WeworkTagDto>> fansId2TagMap = list.stream().collect(Collectors.groupingBy(
                OfficialAccountFansTag::getOfficialAccountFansId, Collectors.mapping(fansTag -> {
                    WeworkTagDto dto = new WeworkTagDto();
                    String tagId = fansTag.getOfficialAccountTagId();
                    dto.setId(tagId);
                    dto.setName(tagMap.get(tagId));
                    return dto;
                }, Collectors.toList())
        ));
        return fansId2TagMap;
    }

    /**
     * An empty appIds list short-circuits to an empty list.
     */
    @Override
    public List<String> queryDistinctAppPostTagIds(List<String> appIds) {
        if (CollectionUtils.isEmpty(appIds)) {
            return Collections.emptyList();
        }
        return fansTagMapper.queryDistinctAppPostTagIds(appIds);
    }

    /**
     * Rolls back on any exception, so a failing saveAll leaves none of the new links behind.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void buildFansTags(String appId, String openId, List<String> tagIds, Long creatorId) {
        // With no tags to add, the method returns before the account is read.
        if (CollectionUtils.isEmpty(tagIds)) {
            return;
        }
        // The account supplies the bizId and corpId stamped on every new link.
        OfficialAccount account = officialAccountMapper.getByAppId(appId);

        // the fans id is the MD5 of "appId_openId"
        String fansId = MD5Utils.MD5(appId + "_" + openId);
        // Loads the fan's current links so tags already present are skipped. Example: existing
        // [t1] and tagIds [t1, t2] save only t2.
        List<OfficialAccountFansTag> existFansTags = fansTagMapper.queryTagsByFansIds(Lists.newArrayList(fansId));
        List<String> existFanTagIds = existFansTags.stream()
                .map(it -> it.getOfficialAccountTagId())
                .collect(Collectors.toList());
        List<OfficialAccountFansTag> fansTags = Lists.newArrayList();
        for (String tagId : tagIds) {
            if (existFanTagIds.contains(tagId)) {
                continue;
            }
            OfficialAccountFansTag fansTag = new OfficialAccountFansTag();
            fansTag.setBizId(account.getBizId());
            fansTag.setCorpId(account.getCorpId());
            fansTag.setOfficialAccountTagId(tagId);
            fansTag.setOfficialAccountFansId(fansId);
            // A null creatorId is stored as -1.
            fansTag.setCreatorId(Optional.ofNullable(creatorId).orElse(-1L));

            fansTags.add(fansTag);
        }
        // saveAll runs only when at least one tag is new.
        if (CollectionUtils.isNotEmpty(fansTags)) {
            fansTagMapper.saveAll(fansTags);
        }
    }

    /**
     * Returns a fans count per app id for the given scope, tag relation, area and sex filters.
     */
    @Override
    public Map<String, Integer> statFansCount(List<String> appIds, List<String> tagIds,
                                          Integer sendScope, Integer tagRelation, List<IdAndNameDto> areaInfo, Integer sex) {
        Map<String, Integer> appId2FansCountMap = Maps.newHashMap();
        // Areas filter by name; a null areaInfo becomes an empty name list.
        List<String> areaNames = Optional.ofNullable(areaInfo).map(areas -> areas.stream()
                .map(IdAndNameDto::getName)
                .collect(Collectors.toList())).orElse(Lists.newArrayList());
        // With no filter at all, excluding nothing means every fan, so EXCLUDE is treated as ALL.
        // PART with nothing selected matches no one and returns an empty map.
        if (CollectionUtils.isEmpty(tagIds) && CollectionUtils.isEmpty(areaInfo) && sex == null) {
            log.debug("tagIds, areaNames, sex are both empty, SCOPE={}", sendScope);
            if (sendScope == MassMessageSendCondition.SendScope.EXCLUDE.getValue()) {
                sendScope = MassMessageSendCondition.SendScope.ALL.getValue();
            } else if (sendScope == MassMessageSendCondition.SendScope.PART.getValue()) {
                return appId2FansCountMap;
            }
        }
        // ALL ignores tags, area and sex and counts every fan of each app.
        if (sendScope == MassMessageSendCondition.SendScope.ALL.getValue()) {
            return officialAccountFansMapper.countAllFansByAppIds(appIds);
        }
        // Under OR, EXCLUDE and the other non-ALL scope use the exclude and include count queries.
        // Any other relation falls through to the exception below.
        if (tagRelation == MassMessageSendCondition.TagRelation.OR.getValue()) {
            if (sendScope == MassMessageSendCondition.SendScope.EXCLUDE.getValue()) {
                appId2FansCountMap = officialAccountFansMapper.countOpenIdsByTagOrExclude(appIds, tagIds, areaNames, sex);
            } else {
                appId2FansCountMap = officialAccountFansMapper.countOpenIdsByTagOrInclude(appIds, tagIds, areaNames, sex);
            }
            return appId2FansCountMap;
        }

        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "暂不支持的选择类型");
    }

    /**
     * Returns open ids per app id. The pageDto goes to each list query. The matching count query
     * runs only when pageDto is present, because totals are needed only to fill the page.
     */
    @Override
    public Map<String, List<String>> getOpenIdsByCondition(List<String> appIds, List<String> tagIds, Integer tagRelation,
                                                                 Integer sendScope, List<IdAndNameDto> areaInfo,
                                                                 Integer sex, PageDto pageDto) {

        Map<String, List<String>> app2OpenIds = Maps.newHashMap();
        Map<String, Integer> appCountMap = Maps.newHashMap();
        List<String> areaNames = Optional.ofNullable(areaInfo).map(areas -> areas.stream()
                .map(IdAndNameDto::getName)
                .collect(Collectors.toList())).orElse(Lists.newArrayList());
        // Same scope rules as statFansCount. EXCLUDE becomes ALL, and PART returns an empty map
        // after buildPage, which sets both counts to zero when a page is given.
        if (CollectionUtils.isEmpty(tagIds) && CollectionUtils.isEmpty(areaNames) && sex == null) {
            if (sendScope == MassMessageSendCondition.SendScope.EXCLUDE.getValue()) {
                sendScope = MassMessageSendCondition.SendScope.ALL.getValue();
            } else if (sendScope == MassMessageSendCondition.SendScope.PART.getValue()) {
                buildPage(pageDto, appCountMap, app2OpenIds);
                return app2OpenIds;
            }
        }
        // ALL pages through every fan. The counts are kept in appCountMap for buildPage.
        if (sendScope == MassMessageSendCondition.SendScope.ALL.getValue()) {
            app2OpenIds = officialAccountFansMapper.queryAllFansByAppIds(appIds, pageDto);
            if (pageDto != null) {
                appCountMap = officialAccountFansMapper.countAllFansByAppIds(appIds);
            }
        } else {
            // Only OR is handled for filtered scopes. Each branch pairs a list query with the
            // count query that has the same filters, so the page total matches the listed rows.
            if (tagRelation == MassMessageSendCondition.TagRelation.OR.getValue()) {
                if (sendScope == MassMessageSendCondition.SendScope.EXCLUDE.getValue()) {
                    app2OpenIds = officialAccountFansMapper.queryOpenIdsByTagOrExclude(appIds, tagIds, areaNames, sex , pageDto);
                    if (pageDto != null) {
                        appCountMap = officialAccountFansMapper.countOpenIdsByTagOrExclude(appIds, tagIds, areaNames, sex);
                    }
                } else {
                    app2OpenIds = officialAccountFansMapper.queryOpenIdsByTagOrInclude(appIds, tagIds, areaNames, sex, pageDto);
                    if (pageDto != null) {
                        appCountMap = officialAccountFansMapper.countOpenIdsByTagOrInclude(appIds, tagIds, areaNames, sex);
                    }
                }
            } else {
                // Reached for any non-OR relation when the scope is not ALL.
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "暂不支持的选择类型");
            }
        }

        // With a null pageDto, buildPage does nothing, and only the open-id map is returned.
        buildPage(pageDto, appCountMap, app2OpenIds);
        return app2OpenIds;
    }

    // fills the total count and the current page count into the page object
    private void buildPage(PageDto pageDto, Map<String, Integer> appCountMap, Map<String, List<String>> app2OpenIds) {
        if (pageDto != null) {
            // An empty count map reduces to 0 through orElse.
            int count = appCountMap.values().stream()
                    .reduce((sum, singleCount) -> sum + singleCount).orElse(0);
            // A one-element array lets the forEach lambda add to a counter, since a local int it
            // captures must be effectively final.
            int[] curPageSize = {0};
            app2OpenIds.forEach((appId, openIds) -> curPageSize[0] += openIds.size());
            pageDto.setCount(count);
            pageDto.setCurPageCount(curPageSize[0]);
        }
    }
}
