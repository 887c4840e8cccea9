/*
 * Wraps the injected operation and contact services for enterprise WeChat accounts. It offers
 * three online-status lookups that differ in how they treat failure: one returns false, one
 * returns a partial map, and one throws. It also sends add-friend requests, either by phone number
 * or through a group member, and fetches per-account rule data for an operation type. Each method
 * builds a request, makes one remote call and maps the BaseResponse. The two injected services are
 * the only state the methods share.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.dto.ResponseCodeType;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.common_dto.enums.OpType;
import cn.mirevo.link.service.ContactService;
import cn.mirevo.link.service.OperateService;
import cn.mirevo.link.service.contact.request.AddFriendByConReq;
import cn.mirevo.link.service.contact.request.AddFriendByPhoneReq;
import cn.mirevo.link.service.request.QueryRuleRequest;
import cn.mirevo.link.service.response.QueryRuleData;
import cn.mirevo.link.service.response.WeworkStatusInfo;
import cn.mirevo.scrm.vip.service.WeworkOperationService;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class WeworkOperationServiceImpl implements WeworkOperationService {

    @Autowired
    private ContactService contactService;

    @Autowired
    private OperateService operateService;


    @Override
    public boolean isOnline(Long bizId, String weworkId) {
        // Both checks sit outside the try, so a bad argument reaches the caller as
        // IllegalArgumentException rather than turning into false.
        Preconditions.checkArgument(bizId != null, "bizId not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "weworkId not null");
        try {

            // Only one id is sent, so the first status entry, when present, belongs to the
            // requested account.
            BaseResponse<List<WeworkStatusInfo>> response = operateService.queryWeworksStatus(bizId, Lists.newArrayList(weworkId));
            // A non-success code is reported as offline, not as an error.
            if (response.getCode() != ResponseCodeType.SUCCESS.getCode()) {
                return false;
            }
            List<WeworkStatusInfo> deviceStatusInfos = response.getData();
            if (!CollectionUtils.isNotEmpty(deviceStatusInfos)) {
                return false;
            }
            return deviceStatusInfos.get(0).isOnline();
        } catch (Exception e) {
            log.error("bizId:{}, wechatId:{} isOnline error", bizId, weworkId, e);
        }
        return false;
    }

    @Override
    public Map<String, Boolean> queryWeworkIsOnline(Long bizId, List<String> weworkIds) {
        // There are no argument checks and no try here, so an exception from the remote call
        // propagates to the caller.
        BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(bizId, weworkIds);
        Map<String, Boolean> weworkIsOnline = Maps.newHashMap();
        // On a failed or empty response the map is empty, and ids missing from the response are
        // absent rather than false.
        if (weworksStatus.getCode() == ResponseCodeType.SUCCESS.getCode() && CollectionUtils.isNotEmpty(weworksStatus.getData())) {
            List<WeworkStatusInfo> weworkStatusInfoList = weworksStatus.getData();
            for (WeworkStatusInfo info : weworkStatusInfoList) {
                // If the response repeats a weworkId, the later entry overwrites the earlier one.
                weworkIsOnline.put(info.getWeworkId(), info.isOnline());
            }
        }
        return weworkIsOnline;
    }

    @Override
    public Map<String, Boolean> onLineByWeworkIds(Long bizId, Set<String> weworkIds) {
        Preconditions.checkArgument(bizId != null, "bizId not null");
        // An empty or null set is rejected before any remote call is made.
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds), "微信ID列表为空");
        BaseResponse<List<WeworkStatusInfo>> response = operateService.queryWeworksStatus(bizId, new ArrayList<>(weworkIds));
        // Success is tested against the literal 0, and a failure throws IllegalArgumentException
        // that carries the remote message.
        Preconditions.checkArgument(0L == response.getCode(),  "获取微信状态失败：" + response.getMsg());
        List<WeworkStatusInfo> deviceStatusInfos = response.getData();
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(deviceStatusInfos),  "获取微信状态失败");
        // The merge function keeps the later value for a duplicate id; for example, entries ("w1",
        // false) then ("w1", true) give w1 → true.
        return deviceStatusInfos.stream().collect(Collectors.toMap(WeworkStatusInfo::getWeworkId, WeworkStatusInfo::isOnline, (k1, k2) -> k2));
    }

    @Override
    public BaseResponse<?> addFriendByPhone(Long bizId, String corpId, String weworkId, String phoneNum, String applyContent) {
        log.info("addFriendByPhone: phoneNum:{}, applyContent:{}", phoneNum, applyContent);
        Preconditions.checkArgument(bizId != null, "商户Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "公司Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "机器人Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(phoneNum), "手机号为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(applyContent), "加好友话术不能为空");
        AddFriendByPhoneReq req = new AddFriendByPhoneReq();
        req.setControl(true);
        req.setWeworkId(weworkId);
        req.setPhoneNum(phoneNum);
        req.setApplyContent(applyContent);
        req.setCorpId(corpId);
        req.setBizId(bizId);
        // Tags the request with the MANAGER platform type.
        req.setOpPlatform(OpPlatform.MANAGER.getType());
        // The remote response is returned unchanged, so callers must inspect its code themselves.
        return contactService.addFriendByPhone(req);
    }

    @Override
    public BaseResponse<?> addFriendByCon(String weworkId, String roomDigitId, String memberDigitId, String applyContent) {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "机器人Id为空");
        log.info("addFriendByCon: roomDigitId:{}, memberDigitId:{}, applyContent:{}", roomDigitId, memberDigitId, applyContent);
        Preconditions.checkArgument(StringUtils.isNotBlank(roomDigitId), "群数字Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(memberDigitId), "群成员数字Id为空");

        // A null apply content becomes "", so unlike addFriendByPhone this method accepts blank
        // request text.
        applyContent = Optional.ofNullable(applyContent).orElse("");
        AddFriendByConReq req = new AddFriendByConReq();
        req.setControl(true);
        req.setWeworkId(weworkId);
        req.setApplyContent(applyContent);
        // The room digit id is sent as conId and the member digit id as wxId.
        req.setConId(roomDigitId);
        req.setWxId(memberDigitId);
        req.setApplyContent(applyContent);

        return contactService.addFriendByCon(req);
    }

    @Override
    public Map<String, Integer> ruleDataByWeworkIds(Long bizId, List<String> weworkIds, OpType opType) {
        QueryRuleRequest queryRuleRequest = new QueryRuleRequest();
        queryRuleRequest.setBizId(bizId);
        queryRuleRequest.setWeworkIds(weworkIds);
        queryRuleRequest.setOpType(opType);
        BaseResponse<QueryRuleData> resultData = operateService.queryRuleData(queryRuleRequest);
        // Success is tested as code 0 here. A null response or null data gives an immutable empty
        // map, which callers must not modify.
        if (Objects.nonNull(resultData) && resultData.getCode() == 0 && Objects.nonNull(resultData.getData())) {
            QueryRuleData ruleData = resultData.getData();
            // Returns the weworkOpLeftMap from the rule data as it is, without copying it.
            return ruleData.getWeworkOpLeftMap();
        }
        return Collections.emptyMap();
    }
}
