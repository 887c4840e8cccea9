/*
 * Manages which enterprise-WeChat members of a business hold a paid seat, backed by
 * authorization-account rows. openVipUser reconciles the stored rows against a requested member
 * list, within the seat count from the settings service. New members are inserted, kept ones are
 * revived and extended, and dropped ones are soft-deleted and kicked offline through the remote
 * operate service. list and getUserVipStatus join those rows with live online status and last
 * login time, and sendOauthUrl pushes an authorization link to members without a QR code. Most
 * public methods read the business, user and corp ids from the login context.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseRequest;
import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.common_dto.enums.OpPlatform;
import cn.mirevo.link.service.OperateService;
import cn.mirevo.link.service.response.WeworkStatusInfo;
import cn.mirevo.scrm.page.auth.service.WeworkOauthService;
import cn.mirevo.scrm.vip.dto.OpenVipUserListDto;
import cn.mirevo.scrm.vip.dto.OpenVipUserReq;
import cn.mirevo.scrm.vip.dto.SelectOpenUserDto;
import cn.mirevo.scrm.vip.dto.UserVipStatusDto;
import cn.mirevo.scrm.vip.dto.resp.VipStatusResp;
import cn.mirevo.scrm.vip.service.VipSettingService;
import cn.mirevo.scrm.vip.service.VipWeworkService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.common.utils.lang.BeanUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.vip.dto.VipUserDto;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAuthorizeAccount;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAccountMapper;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.remind.service.RemindService;
import com.kuaike.scrm.synctask.service.VipWeworkChatRoomSyncService;
import com.kuaike.scrm.synctask.service.VipWeworkContactSyncService;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 授权账号服务实现类
 */
@Service
public class VipWeworkServiceImpl implements VipWeworkService {

    private static final Logger log = LoggerFactory.getLogger(VipWeworkServiceImpl.class);

    /**
     * Remote service used for online-status queries and for banning accounts; it is injected as
     * optional.
     */
    @Autowired(required = false)
    private OperateService operateService;

    @Resource
    private WeworkUserMapper weworkUserMapper;

    @Autowired
    private VipSettingService vipSettingService;

    @Resource
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;

    @Resource
    private VipWeworkAccountMapper vipWeworkAccountMapper;

    @Autowired
    private IdGen idGen;

    @Autowired
    private VipWeworkChatRoomSyncService chatRoomSyncService;

    @Autowired
    private VipWeworkContactSyncService contactSyncService;

    @Autowired
    private RemindService remindService;

    @Autowired
    private WeworkOauthService weworkOauthService;

    /**
     * Landing page the OAuth flow returns to, built from two configuration properties followed by
     * a fixed path.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}/memberAuthSuccess")
    private String redirectUrl;

    /**
     * MessageFormat pattern whose {0} placeholder receives the OAuth URL inside the link's href.
     */
    private static final String OAUTH_TEMPLATE = "您正在开通【企微营销宝】应用 (注：请保持二维码默认勾选，"
        + " 否则会验证失败)，请点击授权 <a href=\"{0}\">>>授权</a>";

    /**
     * Runs in one transaction, so the inserts, updates and soft deletes roll back together if a
     * later step throws.
     */
    @Override
    @Transactional
    public void openVipUser(SelectOpenUserDto params) {
        log.info("open vip user params: {}", params);
        params.validate();
        Long bizId = LoginUtils.getCurrentUserBizId();
        Long userId = LoginUtils.getCurrentUserId();
        String corpId = LoginUtils.getCurrentUserCorpId();

        // 1. 判断可用端口够不够
        int portCount = 0;
        // With no open status returned, the method stops without writing anything.
        VipStatusResp vipStatus = vipSettingService.queryOpenStatus();
        if (vipStatus == null) {
            log.warn("vip status is null");
            return;
        }
        // A missing or non-positive seat count leaves portCount at 0, so any non-empty selection
        // is rejected below.
        if (vipStatus.getVipCount() != null && vipStatus.getVipCount() > 0) {
            portCount = vipStatus.getVipCount();
        } else {
            log.warn("vip count is null or 0");
        }
        // The whole selection must fit in the seats, not just the new members: with 5 seats,
        // selecting 6 members fails even if all 6 already have rows. An empty selection passes
        // this check, and step 5 then drops every existing row.
        if (portCount < params.getWeworkUserNums().size()) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "授权端口已达上限");
        }

        // 2. 筛选新增和更新
        List<VipWeworkAuthorizeAccount> existsList = vipWeworkAuthorizeAccountMapper.queryAuthAccount(bizId);
        // Keyed by member number; Collectors.toMap throws IllegalStateException if two rows share
        // a member number.
        Map<String, VipWeworkAuthorizeAccount> userNumMap = existsList.stream().collect(
            Collectors.toMap(VipWeworkAuthorizeAccount::getWeworkUserNum, Function.identity()));
        List<VipWeworkAuthorizeAccount> addList = Lists.newArrayList();
        List<VipWeworkAuthorizeAccount> updateList = Lists.newArrayList();
        Date curTime = new Date();
        for (String weworkUserNum : params.getWeworkUserNums()){
            if (userNumMap.containsKey(weworkUserNum)) {
                // 更新逻辑
                VipWeworkAuthorizeAccount updateAccount = userNumMap.get(weworkUserNum);
                updateAccount.setUpdateBy(userId);
                updateAccount.setUpdateTime(curTime);
                // A matched row is revived even if it was soft-deleted, and it gets the current
                // end time from the settings service.
                updateAccount.setIsDeleted(0);
                if (Objects.nonNull(vipStatus)) {
                    // 更新过期时间
                    updateAccount.setEndTime(vipStatus.getEndTime());
                }
                updateList.add(updateAccount);
                // Removing matched entries leaves in userNumMap only the rows no longer selected,
                // which step 5 deletes.
                userNumMap.remove(weworkUserNum);
                continue;
            }
            VipWeworkAuthorizeAccount addAccount = new VipWeworkAuthorizeAccount();
            // New rows get a generated number, and both creator and updater are the current user
            // with the same timestamp.
            addAccount.setNum(idGen.getNum());
            addAccount.setBizId(bizId);
            addAccount.setCorpId(corpId);
            addAccount.setWeworkUserNum(weworkUserNum);
            if (Objects.nonNull(vipStatus)) {
                addAccount.setEndTime(vipStatus.getEndTime());
            }
            addAccount.setIsDeleted(0);
            addAccount.setCreateBy(userId);
            addAccount.setUpdateBy(userId);
            addAccount.setCreateTime(curTime);
            addAccount.setUpdateTime(curTime);
            addList.add(addAccount);
        }

        // 3. 新增或更新授权账号
        if (CollectionUtils.isNotEmpty(addList)) {
            vipWeworkAuthorizeAccountMapper.batchInsert(addList);
        }
        if (CollectionUtils.isNotEmpty(updateList)) {
            vipWeworkAuthorizeAccountMapper.batchUpdate(updateList);
        }

        // 4. 同步会员微信列表
        if(CollectionUtils.isNotEmpty(addList) || CollectionUtils.isNotEmpty(updateList)) {
            contactSyncService.sync();
            chatRoomSyncService.sync();
        }

        // 5. 删除会员
        if(CollectionUtils.isNotEmpty(userNumMap.keySet())) {
            // Rows already soft-deleted are filtered out, so they are neither deleted again nor
            // kicked offline.
            List<Long> ids = userNumMap.values().stream().filter(e -> e.getIsDeleted() == 0)
                .map(VipWeworkAuthorizeAccount::getId).collect(Collectors.toList());
            Set<String> weworkUserNums = userNumMap.values().stream().filter(e-> e.getIsDeleted() == 0).map(
                VipWeworkAuthorizeAccount::getWeworkUserNum).collect(Collectors.toSet());
            // The rows are marked deleted first, and then cancelOpenVip bans the matching accounts
            // remotely.
            vipWeworkAuthorizeAccountMapper.batchDel(userId, ids);
            // 5.1 取消开通成员
            cancelOpenVip(bizId, corpId, weworkUserNums);
        }
    }

    /**
     * Returns the opened members of the current business, optionally filtered by name and online
     * status, with paging done in memory.
     */
    @Override
    public List<OpenVipUserListDto> list(OpenVipUserReq params) {
        log.info("openList params: {}", params);
        params.validate();
        Long bizId = LoginUtils.getCurrentUserBizId();

        List<VipUserDto> list = vipWeworkAuthorizeAccountMapper.queryOpenVipList(bizId,
            params.getUserName());
        // Members without a digit id cannot be looked up in the status or login tables, so they
        // end up with status 0 and no last login time.
        List<String> weworkDigitIds = list.stream().filter(e -> StringUtils.isNotBlank(e.getWeworkDigitId())).map(
            VipUserDto::getWeworkDigitId).collect(Collectors.toList());
        List<OpenVipUserListDto> result = BeanUtil.convertToList(list, OpenVipUserListDto.class);
        if(CollectionUtils.isEmpty(result)) {
            return result;
        }
        // Status is read only from a response with code 0; any other code, a null response or
        // empty data leaves every member at offline.
        BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(bizId,
            weworkDigitIds);
        Map<String, Integer> weworkOnlineMap = Maps.newHashMap();
        if(weworksStatus != null && weworksStatus.getCode() == 0) {
            List<WeworkStatusInfo> statusData = weworksStatus.getData();
            if(CollectionUtils.isEmpty(statusData)) {
                log.warn("wework online status is empty");
            } else {
                for (WeworkStatusInfo statusInfo : statusData) {
                    weworkOnlineMap.put(statusInfo.getWeworkId(), statusInfo.isOnline() ? 1 : 0);
                }
            }
        }

        List<VipWeworkAccount> vipWeworkAccounts = vipWeworkAccountMapper.queryListByWeworkIds(
            weworkDigitIds);
        Map<String, Date> accountLoginTimeMap = Maps.newHashMap();
        for (VipWeworkAccount weworkAccount : vipWeworkAccounts) {
            accountLoginTimeMap.put(weworkAccount.getWeworkId(), weworkAccount.getLoginTime());
        }

        // Online status defaults to 0, and oauthStatus is 1 only when the row carries a non-blank
        // vcode.
        for (OpenVipUserListDto dto : result) {
            dto.setLastLoginTime(accountLoginTimeMap.get(dto.getWeworkDigitId()));
            dto.setStatus(weworkOnlineMap.getOrDefault(dto.getWeworkDigitId(), 0));
            if (StringUtils.isNotBlank(dto.getVcode())) {
                dto.setOauthStatus(1);
            } else {
                dto.setOauthStatus(0);
            }
        }
        // The status filter runs after enrichment because online status comes from the remote
        // service, not from the query.
        if (params.getStatus() != null) {
            result = result.stream().filter(e -> e.getStatus().compareTo(params.getStatus()) == 0).collect(
                Collectors.toList());
        }
        // Paging follows filtering, so count is the filtered total. Example: 25 results with
        // offset 20 and pageSize 10 give indexStart 20 and indexEnd 25, returning 5 rows. Offset
        // 30 clamps both ends to 25 and returns an empty page. Without a pageDto every matching
        // row is returned.
        PageDto pageDto = params.getPageDto();
        if(pageDto != null) {
            pageDto.setCount(result.size());
            int indexStart = Math.min(pageDto.getOffset(), result.size());
            int indexEnd = Math.min(indexStart + pageDto.getPageSize(), result.size());
            result = result.subList(indexStart, indexEnd);
        }
        return result;
    }

    /**
     * Reports whether one member holds a seat. A blank member number yields an empty DTO, and an
     * unknown member raises a parameter error.
     */
    @Override
    public UserVipStatusDto getUserVipStatus(Long bizId, String weworkUserNum) {
        if (StringUtils.isEmpty(weworkUserNum)) {
            return new UserVipStatusDto();
        }
        WeworkUser weworkUser = weworkUserMapper.queryWeworkUserByNum(weworkUserNum);
        if (weworkUser == null) {
            log.warn("weworkUser is null weworkUserNum: {}", weworkUserNum);
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "找不到weworkUser");
        }
        UserVipStatusDto userVipStatusDto = new UserVipStatusDto();
        userVipStatusDto.setWeworkUserNum(weworkUserNum);
        userVipStatusDto.setWeworkUserName(weworkUser.getName());
        VipWeworkAuthorizeAccount account = vipWeworkAuthorizeAccountMapper.queryOpenVipUser(
            bizId, weworkUserNum);
        // A member without a seat row gets isOpenVip 0 with only name and number filled, and no
        // oauth or online status.
        if (account == null) {
            userVipStatusDto.setIsOpenVip(0);
            return userVipStatusDto;
        }
        if (StringUtils.isNotBlank(weworkUser.getVcode())) {
            userVipStatusDto.setOauthStatus(1);
        } else {
            userVipStatusDto.setOauthStatus(0);
        }
        String weworkDigitId = weworkUser.getWeworkDigitId();
        // Stays 0 (offline) when the member has no digit id, the query fails or returns nothing,
        // or no returned entry matches the id.
        Integer status = 0;
        if (StringUtils.isNotBlank(weworkDigitId)) {
            BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(
                bizId, Lists.newArrayList(weworkDigitId));
            if (weworksStatus != null && weworksStatus.getCode() == 0) {
                List<WeworkStatusInfo> statusData = weworksStatus.getData();
                if (!CollectionUtils.isEmpty(statusData)) {
                    for (WeworkStatusInfo statusInfo : statusData) {
                        if (statusInfo.getWeworkId().equals(weworkDigitId)) {
                            status = statusInfo.isOnline() ? 1 : 0;
                            break;
                        }
                    }
                } else {
                    log.warn("wework online status is empty");
                }
            }
        }
        userVipStatusDto.setStatus(status);
        userVipStatusDto.setIsOpenVip(1);
        // Expiry is the end time stored on the seat row, which openVipUser sets from the settings
        // service.
        userVipStatusDto.setExpireTime(account.getEndTime());
        return userVipStatusDto;
    }

    /**
     * Sends the authorization link as a message to each listed member of the current corp; an
     * empty lookup result sends nothing.
     */
    @Override
    public void sendOauthUrl(List<String> weworkUserNums) {
        String corpId = LoginUtils.getCurrentUserCorpId();
        List<WeworkUser> weworkUsers = weworkUserMapper.queryWeworkUsersByNums(corpId,
            weworkUserNums);
        if (CollectionUtils.isEmpty(weworkUsers)) {
            log.info("sendOauthUrl weworkUsers is empty: {}", weworkUsers);
            return;
        }
        // The URL and the message text are built once and shared by all recipients.
        String oauthUrl = weworkOauthService.getOAuthUrl(redirectUrl);
        String sendContent = MessageFormat.format(OAUTH_TEMPLATE, oauthUrl);

        for (WeworkUser weworkUser : weworkUsers) {
            // Members with a non-blank QR code are skipped.
            if (StringUtils.isNotBlank(weworkUser.getQrCode())) {
                log.info("weworkUser qrcode is not empty: {}", weworkUser);
                continue;
            }
            try {
                log.info("form send oauth url msg sendTarget: {}, sendContent: {}",
                    weworkUser.getWeworkUserId(), sendContent);
                String requestId = remindService.asyncSendMsg(weworkUser.getCorpId(),
                    weworkUser.getWeworkUserId(), sendContent);
                log.info("send oauth url SendMsgResult requestId: {}", requestId);
            } catch (Exception e) {
                log.error("send oauth url error:", e);
            }
        }
    }

    /**
     * Kicks dropped members offline by sending one ban request per digit id on the manager
     * platform; each response is only logged, not checked.
     */
    private void cancelOpenVip(Long bizId, String corpId, Collection<String> weworkUserNums) {
        log.info("cancel openvip weworkUserNums: {}", weworkUserNums);
        if (CollectionUtils.isEmpty(weworkUserNums)) {
            log.warn("cancelOpenVip weworkUserNums is empty");
            return;
        }
        // Only members returned by queryVipUser are banned; member numbers with no match are
        // passed over.
        List<WeworkUser> vipUsers = weworkUserMapper.queryVipUser(bizId, weworkUserNums);
        if (CollectionUtils.isNotEmpty(vipUsers)) {
            List<String> weworkIds = vipUsers.stream().map(WeworkUser::getWeworkDigitId).collect(Collectors.toList());
            log.info("kick off weworkIds: {}",weworkIds);
            for (String weworkId : weworkIds) {
                BaseRequest baseRequest = new BaseRequest();
                baseRequest.setBizId(bizId);
                baseRequest.setCorpId(corpId);
                baseRequest.setOpPlatform(OpPlatform.MANAGER.getType());
                baseRequest.setWeworkId(weworkId);

                BaseResponse response = operateService.banAccount(baseRequest);
                log.info("kick off line base response: {}, weworkId: {}", response, weworkId);
            }
        } else {
            log.warn("cancelOpenVip vipUsers is empty: {}", weworkUserNums);
        }
    }
}
