/*
 * Manages the blacklist state of official-account fans: a full paged listing, a lighter
 * nickname-only search, and adding or removing one fan. Both listings first fetch the app IDs the
 * logged-in user may manage, build a BlacklistQueryParam, count the matches and then load one
 * page, writing the count back into the caller's page object. The full listing then loads tags,
 * reason names and ban-operator user info in batch for the page's fans and joins them in memory.
 * Reason IDs live on the fan row as one comma string wrapped in leading and trailing commas, such
 * as ",3,7,". Add and remove read the fan by appId and openId, return early if it is already in
 * the target state, and otherwise write the whole row back.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.common.dto.IdAndNameDto;
import cn.mirevo.scrm.weixin.common.dto.ModifierDto;
import cn.mirevo.scrm.weixin.common.dto.UserInfoRespDto;
import cn.mirevo.scrm.weixin.common.service.BlackReasonService;
import cn.mirevo.scrm.weixin.common.service.UserInfoService;
import cn.mirevo.scrm.weixin.enums.Sex;
import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistAddReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistDelReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.req.BlacklistReqDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.BlacklistRespDto;
import cn.mirevo.scrm.weixin.officialAccount.dto.resp.BlacklistSimpleRespDto;
import cn.mirevo.scrm.weixin.officialAccount.service.BlacklistService;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountFansTagService;
import cn.mirevo.scrm.weixin.officialAccount.service.OperatorService;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.kuaike.common.enums.EnumConstant;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.dto.StopWatchDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.fans.dto.BlacklistQueryParam;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFans;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansMapper;
import com.kuaike.scrm.dal.weworkTag.WeworkTagDto;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BlacklistServiceImpl implements BlacklistService {

    private static final Logger log = LoggerFactory.getLogger(BlacklistServiceImpl.class);

    @Resource
    private OfficialAccountFansMapper fansMapper;
    @Autowired
    private OfficialAccountFansTagService fansTagService;
    @Autowired
    private OperatorService operatorService;
    @Autowired
    private BlackReasonService blackReasonService;
    @Autowired
    private UserInfoService userInfoService;

    /**
     * Used as separator, prefix and suffix when joining reason IDs, so the list [3, 7] is stored
     * as ",3,7," and the single ID 5 is matched as ",5,".
     */
    private static final String SPLIT = ",";

    @Override
    public List<BlacklistRespDto> list(BlacklistReqDto params) {
        log.info("query fans blacklist with params={}", params);
        Preconditions.checkArgument(params != null, "参数为空");

        StopWatchDto timer = new StopWatchDto("blackList", true, log);
        CurrentUserInfo loginUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(loginUser != null, "用户未登录");


        timer.start("getPermitAppIds");
        // Only apps where the user holds the MANAGER identity are searched. Fans of any other app
        // are never returned.
        List<String> appIds = operatorService.getPermitAppIds(loginUser.getId(), UserIdentity.MANAGER.getValue());
        timer.stop();
        if (CollectionUtils.isEmpty(appIds)) {
            timer.print();
            return Collections.emptyList();
        }

        BlacklistQueryParam query = new BlacklistQueryParam();
        query.setAppIds(appIds);
        query.setOpenId(params.getOpenId());
        query.setNickname(params.getNickName());
        query.setReason(params.getReason());
        query.setPageDto(params.getPageDto());
        // The sort flag is copied only when the caller set it, so a null leaves the query's own
        // default.
        if (params.getBanTimeAsc() != null) {
            query.setBanTimeAsc(params.getBanTimeAsc());
        }
        // The reason text is resolved to reason IDs first. If nothing matches, no fan can match
        // either, so the method returns without counting.
        if (StringUtils.isNoneBlank(params.getReason())) {
            timer.start("reasonLike");
            List<Long> blackReasonIds = blackReasonService.reasonLike(params.getReason());
            timer.stop();
            if (CollectionUtils.isEmpty(blackReasonIds)) {
                timer.print();
                return Collections.emptyList();
            }
            // Each ID becomes its own wrapped string in the same form that add stores. For
            // example, IDs [5, 12] give [",5,", ",12,"].
            query.setBanReasonIdStrs(blackReasonIds.stream().map(reasonId ->
                    Stream.of(reasonId).map(String::valueOf).collect(Collectors.joining(SPLIT, SPLIT, SPLIT))).collect(Collectors.toList()));
        }
        timer.start("countBlacklist");
        // The count runs before the page query and is written to the caller's page object even
        // when it is zero, so the caller always sees the total.
        int count = fansMapper.countBlacklist(query);
        timer.stop();
        if (params.getPageDto() != null) {
            params.getPageDto().setCount(count);
        }
        if (count <= 0) {
            timer.print();
            return Collections.emptyList();
        }
        timer.start("queryBlacklist");
        List<OfficialAccountFans> fansList = fansMapper.queryBlacklist(query);
        timer.stop();


        // The set removes duplicate unique IDs, so the tags for the whole page are fetched with
        // one call.
        Set<String> uniqueIds = fansList.stream().map(OfficialAccountFans::getUniqueId).collect(Collectors.toSet());
        timer.start("queryFansTagInfo");
        Map<String, List<WeworkTagDto>> tagMap = fansTagService.queryFansTagInfo(uniqueIds);
        timer.stop();

        // Joins every fan's reason string and splits it again to get one distinct ID set for a
        // single lookup. For example, ",3,7," and ",7," join to ",3,7,,,7,". Splitting with empty
        // parts dropped gives 3, 7, 7, which becomes {3, 7}.
        String joinIdStr = fansList.stream().map(f -> f.getBlackReasonIds()).collect(Collectors.joining(","));
        List<String> joinIdStrList = Splitter.on(",").omitEmptyStrings().splitToList(joinIdStr);
        Set<Long> blackReasonIds = joinIdStrList.stream().distinct().map(Long::parseLong).collect(Collectors.toSet());

        timer.start("getByIds");
        List<IdAndNameDto> blackReasons = blackReasonService.getByIds(blackReasonIds);
        timer.stop();

        Map<Long, IdAndNameDto> blackReasonMap =
                blackReasons.stream().collect(Collectors.toMap(IdAndNameDto::getId, Function.identity()));
        // Ban operators are also looked up in one batch. A fan whose operator has no entry in the
        // map is left without a ban operator.
        Set<Long> staffIds = fansList.stream().map(OfficialAccountFans::getBanOperatorId).collect(Collectors.toSet());
        Map<Long, UserInfoRespDto> staffMap = userInfoService.queryUserInfoMap(staffIds);
        List<BlacklistRespDto> result = Lists.newArrayListWithCapacity(fansList.size());
        for (OfficialAccountFans fans : fansList) {
            BlacklistRespDto dto = new BlacklistRespDto();
            dto.setId(fans.getId());
            dto.setHeadImgUrl(fans.getHeadImgUrl());
            dto.setNickName(fans.getNickname());
            dto.setAppId(fans.getAppId());
            dto.setOpenId(fans.getOpenId());
            dto.setMobile(fans.getMobile());
            dto.setCountry(fans.getCountry());
            dto.setProvince(fans.getProvince());
            dto.setCity(fans.getCity());
            dto.setBanReason(fans.getBanReason());
            dto.setBanTime(fans.getBanTime());
            dto.setSexEnum(EnumConstant.from(Sex.getByValue(fans.getSex())));
            // A fan with no tags gets an empty list rather than null.
            dto.setTagAndFlowInfoList(tagMap.getOrDefault(fans.getUniqueId(), Lists.newArrayList()));

            // Resolves this fan's own reason string against the map shared by the whole page.
            dto.setBanReasons(getReasons(blackReasonMap, fans.getBlackReasonIds()));

            UserInfoRespDto userInfo = staffMap.get(fans.getBanOperatorId());
            if (userInfo != null) {
                dto.setBanOperator(new ModifierDto(userInfo.getId(), userInfo.getUsername(), userInfo.getNickname()));
            }
            result.add(dto);
        }

        timer.print();
        return result;
    }

    /**
     * Returns reason entries in the order their IDs appear in the stored string. IDs with no map
     * entry are skipped. For example, ",3,9," with only 3 in the map yields just reason 3. A blank
     * string or an empty map gives an empty list.
     */
    private List<IdAndNameDto> getReasons(Map<Long, IdAndNameDto> blackReasonMap, String blackReasonIds) {
        if (StringUtils.isBlank(blackReasonIds) || MapUtils.isEmpty(blackReasonMap)) {
            return Collections.emptyList();
        }
        List<Long> blackReasonIdList = Splitter.on(SPLIT).omitEmptyStrings().splitToList(blackReasonIds)
                .stream().map(Long::parseLong).collect(Collectors.toList());
        List<IdAndNameDto> dtos = Lists.newArrayList();
        for (Long id : blackReasonIdList) {
            IdAndNameDto idAndNameDto = blackReasonMap.get(id);
            if (idAndNameDto != null) {
                dtos.add(idAndNameDto);
            }
        }
        return dtos;
    }

    @Override
    public List<BlacklistSimpleRespDto> simpleList(BlacklistReqDto params) {
        log.info("query fans blacklist simple list with params={}", params);
        Preconditions.checkArgument(params != null, "参数为空");
        if (StringUtils.isBlank(params.getNickName())) {
            if (params.getPageDto() != null) {
                params.getPageDto().setCount(0);
            }
            return Collections.emptyList();
        }

        StopWatchDto timer = new StopWatchDto("blackListSimpleList", true, log);
        CurrentUserInfo loginUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(loginUser != null, "用户未登录");


        timer.start("getPermitAppIds");
        // Uses the same MANAGER-only app filter as the full listing.
        List<String> appIds = operatorService.getPermitAppIds(loginUser.getId(), UserIdentity.MANAGER.getValue());
        timer.stop();
        if (CollectionUtils.isEmpty(appIds)) {
            timer.print();
            return Collections.emptyList();
        }

        BlacklistQueryParam query = new BlacklistQueryParam();
        query.setAppIds(appIds);
        query.setNickname(params.getNickName());
        // Only appIds and nickname are set here, so the open ID, reason and sort fields of the
        // request are ignored.
        query.setPageDto(params.getPageDto());
        timer.start("countBlacklist");
        int count = fansMapper.countBlacklist(query);
        timer.stop();
        if (params.getPageDto() != null) {
            params.getPageDto().setCount(count);
        }
        if (count <= 0) {
            timer.print();
            return Collections.emptyList();
        }
        timer.start("querySimpleBlacklist");
        List<OfficialAccountFans> fansList = fansMapper.querySimpleBlacklist(query);
        timer.stop();

        List<BlacklistSimpleRespDto> result = Lists.newArrayListWithCapacity(fansList.size());
        for (OfficialAccountFans fans : fansList) {
            BlacklistSimpleRespDto dto = new BlacklistSimpleRespDto();
            dto.setId(fans.getId());
            dto.setNickName(fans.getNickname());
            dto.setAppId(fans.getAppId());
            dto.setOpenId(fans.getOpenId());
            result.add(dto);
        }

        timer.print();
        return result;
    }

    @Override
    public void add(BlacklistAddReqDto params) {
        log.info("addOrMod fans into blacklist with params={}", params);
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "粉丝appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getOpenId()), "粉丝openId为空");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(params.getBlackReasonIds()), "拉黑原因为空");
        CurrentUserInfo loginUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(loginUser != null, "用户未登录");
        Boolean isSystemUser = userInfoService.checkIsSystemUser(loginUser.getId());
        if(!isSystemUser){
            //系统管理员跳过权限校验
            List<String> appIds = operatorService.getPermitAppIds(loginUser.getId(), null);
            if (CollectionUtils.isEmpty(appIds) || !appIds.contains(params.getAppId())) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "您不是该粉丝所属公众号的运营者或者客服，无权操作该粉丝。");
            }
        }

        OfficialAccountFans fans = fansMapper.queryByAppIdOpenId(params.getAppId(), params.getOpenId());
        if (fans == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "粉丝不存在");
        }
        // A fan that is already blacklisted is left untouched. Its earlier reasons, ban time and
        // operator are kept, so this call cannot change the reasons of an existing ban.
        if (fans.getIsInBlacklist() == 1) {
            log.warn("粉丝id={}已经在黑名单中，无需重复拉黑。", fans.getId());
            return;
        }
        fans.setIsInBlacklist(1);
        // Written in the wrapped form the list filter matches against. For example, [3, 7] becomes
        // ",3,7,".
        fans.setBlackReasonIds(params.getBlackReasonIds().stream()
                .map(String::valueOf).collect(Collectors.joining(SPLIT, SPLIT, SPLIT)));
        fans.setBanTime(new Date());
        fans.setUpdateTime(new Date());
        fans.setBanOperatorId(LoginUtils.getCurrentUserId());
        // Writes back the entity read above with the ban fields changed, so the other columns keep
        // the values just read.
        fansMapper.updateByPrimaryKey(fans);
    }

    @Override
    public void remove(BlacklistDelReqDto params) {
        log.info("remove fans from blacklist with params={}", params);
        Preconditions.checkArgument(params != null, "参数为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "粉丝appId为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getOpenId()), "粉丝openId为空");
        CurrentUserInfo loginUser = LoginUtils.getCurrentUser();
        Preconditions.checkArgument(loginUser != null, "用户未登录");
        List<String> appIds = operatorService.getPermitAppIds(loginUser.getId(), UserIdentity.MANAGER.getValue());
        if (CollectionUtils.isEmpty(appIds) || !appIds.contains(params.getAppId())) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "您不是该粉丝所属公众号的运营者，无权操作该粉丝。");
        }


        OfficialAccountFans fans = fansMapper.queryByAppIdOpenId(params.getAppId(), params.getOpenId());
        if (fans == null) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "粉丝不存在");
        }
        // A fan not in the blacklist is left unchanged, and only a warning is logged.
        if (fans.getIsInBlacklist() == 0) {
            log.warn("粉丝id={}不在黑名单中，无需从黑名单移除。", fans.getId());
            return;
        }
        // Clears every ban field that add sets. getReasons treats the empty reason string as
        // having no reasons, and the ban time becomes null again.
        fans.setIsInBlacklist(0);
        fans.setBanReason("");
        fans.setBlackReasonIds("");
        fans.setBanTime(null);
        fans.setUpdateTime(new Date());
        fans.setBanOperatorId(-1L);
        fansMapper.updateByPrimaryKey(fans);
    }
}
