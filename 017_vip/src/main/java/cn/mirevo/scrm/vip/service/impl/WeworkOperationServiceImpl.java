/*
 * Answers online-status and quota questions for wework accounts and sends friend requests on their
 * behalf, all by delegating to two injected remote services. Status checks and rule-data queries
 * go through the operate service, while friend requests are built into request objects and handed
 * to the contact service, whose response is returned unchanged. The single-account status check
 * turns any remote failure into false, but the batch check throws IllegalArgumentException
 * instead, so callers must handle the two differently. No state is kept between calls apart from
 * the injected services.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WeworkOperationServiceImpl implements WeworkOperationService {

    private static final Logger log = LoggerFactory.getLogger(WeworkOperationServiceImpl.class);

    @Autowired
    private ContactService contactService;
    @Autowired
    private OperateService operateService;

    @Override
    public boolean isOnline(Long bizId, String weworkId) {
        Preconditions.checkArgument(bizId != null,"bizId not null");
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId),"weworkId not null");
        // Argument checks sit outside the try, so a null bizId or blank weworkId still throws
        // IllegalArgumentException, while only the remote call's failures are logged and mapped to
        // false.
        try {
            BaseResponse<List<WeworkStatusInfo>> response = operateService.queryWeworksStatus(bizId, Lists.newArrayList(weworkId));
            // Any response code other than the success code counts as offline rather than an
            // error.
            if(response.getCode() != ResponseCodeType.SUCCESS.getCode()){
                return false;
            }
            List<WeworkStatusInfo> deviceStatusInfos = response.getData();
            // Null or empty data is also read as offline.
            if (!CollectionUtils.isNotEmpty(deviceStatusInfos)) {
                return false;
            }
            // Only one id was sent, so the first entry is taken as that account's status.
            return deviceStatusInfos.get(0).isOnline();
        } catch (Exception e) {
            log.error("bizId:{}, wechatId:{} isOnline error", bizId, weworkId, e);
            return false;
        }
    }

    @Override
    public Map<String, Boolean> onLineByWeworkIds(Long bizId, Set<String> weworkIds) {
        Preconditions.checkArgument(bizId != null, "bizId not null");
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(weworkIds), "微信ID列表为空");
        BaseResponse<List<WeworkStatusInfo>> response = operateService.queryWeworksStatus(bizId, new ArrayList<>(weworkIds));
        // A nonzero code aborts with IllegalArgumentException carrying the remote message, unlike
        // isOnline, which would return false.
        Preconditions.checkArgument(0L == response.getCode(), "获取微信状态失败：" + response.getMsg());
        List<WeworkStatusInfo> deviceStatusInfos = response.getData();
        Preconditions.checkArgument(CollectionUtils.isNotEmpty(deviceStatusInfos), "获取微信状态失败");
        // For duplicate ids in the response the later entry wins; ids the service did not return
        // are simply absent from the map, so a missing key is not the same as false.
        return deviceStatusInfos.stream().collect(Collectors.toMap(WeworkStatusInfo::getWeworkId, WeworkStatusInfo::isOnline, (k1, k2) -> k2));
    }

    @Override
    public BaseResponse<?> addFriendByPhone(Long bizId, String corpId, String weworkId, String phoneNum, String applyContent) {
        log.info("addFriendByPhone: phoneNum:{}, applyContent:{}", phoneNum, applyContent);
        Preconditions.checkArgument(bizId != null, "商户Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(corpId), "公司Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "机器人Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(phoneNum), "手机号为空");
        // Blank request text is rejected here, whereas addFriendByCon accepts it.
        Preconditions.checkArgument(StringUtils.isNotBlank(applyContent), "加好友话术不能为空");
        AddFriendByPhoneReq req = new AddFriendByPhoneReq();
        req.setControl(true);
        req.setWeworkId(weworkId);
        req.setPhoneNum(phoneNum);
        req.setApplyContent(applyContent);
        req.setCorpId(corpId);
        req.setBizId(bizId);
        // Marks the request as coming from the MANAGER platform; addFriendByCon sets no platform.
        req.setOpPlatform(OpPlatform.MANAGER.getType());
        return contactService.addFriendByPhone(req);
    }

    @Override
    public BaseResponse<?> addFriendByCon(String weworkId, String roomDigitId, String memberDigitId, String applyContent) {
        Preconditions.checkArgument(StringUtils.isNotBlank(weworkId), "机器人Id为空");
        log.info("addFriendByCon: roomDigitId:{}, memberDigitId:{}, applyContent:{}", roomDigitId, memberDigitId, applyContent);
        Preconditions.checkArgument(StringUtils.isNotBlank(roomDigitId), "群数字Id为空");
        Preconditions.checkArgument(StringUtils.isNotBlank(memberDigitId), "群成员数字Id为空");
        // Null content becomes the empty string, so the request never carries null but may carry
        // blank text.
        applyContent = Optional.ofNullable(applyContent).orElse(StringUtils.EMPTY);
        AddFriendByConReq req = new AddFriendByConReq();
        req.setControl(true);
        req.setWeworkId(weworkId);
        req.setApplyContent(applyContent);
        // The room's digit id is sent as conId and the member's digit id as wxId.
        req.setConId(roomDigitId);
        req.setWxId(memberDigitId);
        req.setApplyContent(applyContent);
        return contactService.addFriendByCon(req);
    }

    @Override
    public Map<String, Integer> ruleDataByWeworkIds(Long bizId, List<String> weworkIds, OpType opType) {
        // No arguments are checked here; nulls are passed to the remote query as they are.
        QueryRuleRequest queryRuleRequest = new QueryRuleRequest();
        queryRuleRequest.setBizId(bizId);
        queryRuleRequest.setWeworkIds(weworkIds);
        queryRuleRequest.setOpType(opType);
        BaseResponse<QueryRuleData> resultData = operateService.queryRuleData(queryRuleRequest);
        // A null response or any nonzero code yields an empty map rather than an exception, so
        // callers cannot tell failure from no data.
        if (!(Objects.nonNull(resultData) && resultData.getCode() == 0L)) {
            return Collections.emptyMap();
        }
        QueryRuleData ruleData = resultData.getData();
        // The service's weworkOpLeftMap is returned as it comes, keyed as that service keys it.
        return ruleData.getWeworkOpLeftMap();
    }

}
