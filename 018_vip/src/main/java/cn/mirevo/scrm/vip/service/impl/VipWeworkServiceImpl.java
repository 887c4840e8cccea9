/*
 * Builds a user's VIP status view from the user record, the business's open-VIP account, and a
 * live online-status query. A blank user number returns an empty dto and an unknown one throws. A
 * user without an open-VIP account is returned with isOpenVip 0 and only the number and name
 * filled in. For a VIP user it sets oauthStatus from whether a vcode exists, status from the
 * online flag the operate service reports for the user's digit id, and expireTime from the
 * account's end time.
 */
package cn.mirevo.scrm.vip.service.impl;

import cn.mirevo.link.common_dto.dto.BaseResponse;
import cn.mirevo.link.service.OperateService;
import cn.mirevo.link.service.response.WeworkStatusInfo;
import cn.mirevo.scrm.vip.dto.UserVipStatusDto;
import cn.mirevo.scrm.vip.service.VipWeworkService;

import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAuthorizeAccount;
import com.kuaike.scrm.dal.vip.mapper.VipWeworkAuthorizeAccountMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;

import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VipWeworkServiceImpl implements VipWeworkService {

    private static final Logger log = LoggerFactory.getLogger(VipWeworkServiceImpl.class);
    @Autowired
    private OperateService operateService;
    @Resource
    private WeworkUserMapper weworkUserMapper;
    @Resource
    private VipWeworkAuthorizeAccountMapper vipWeworkAuthorizeAccountMapper;

    @Override
    public UserVipStatusDto getUserVipStatus(Long bizId, String weworkUserNum) {
        // Only a null or empty number returns early here; a whitespace-only number goes on to the
        // lookup.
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

        VipWeworkAuthorizeAccount account = vipWeworkAuthorizeAccountMapper.queryOpenVipUser(bizId, weworkUserNum);
        if (account == null) {
            // For a non-VIP user the oauth status, online status and expire time stay unset.
            userVipStatusDto.setIsOpenVip(0);
            return userVipStatusDto;
        }

        if (StringUtils.isNotBlank(weworkUser.getVcode())) {
            userVipStatusDto.setOauthStatus(1);
        } else {
            userVipStatusDto.setOauthStatus(0);
        }
        String weworkDigitId = weworkUser.getWeworkDigitId();
        // online stays false when there is no digit id, when the call returns null or a non-zero
        // code, or when no entry matches, so status then falls back to 0.
        boolean online = false;
        if (StringUtils.isNotBlank(weworkDigitId)) {
            //通过接口，查询是否掉线
            BaseResponse<List<WeworkStatusInfo>> weworksStatus = operateService.queryWeworksStatus(bizId,
                    Lists.newArrayList(weworkDigitId));
            if (weworksStatus != null && weworksStatus.getCode() == 0) {
                List<WeworkStatusInfo> statusData = weworksStatus.getData();
                if (!CollectionUtils.isEmpty(statusData)) {
                    for (WeworkStatusInfo statusInfo : statusData) {
                        // The response is a list, so it is searched for this user's id and the
                        // first match is used.
                        if (statusInfo.getWeworkId().equals(weworkDigitId)) {
                            online = statusInfo.isOnline();
                            break;
                        }
                    }
                } else {
                    log.warn("wework online status is empty");
                }
            }
        }
        userVipStatusDto.setStatus(online ? 1 : 0);
        userVipStatusDto.setIsOpenVip(1);
        userVipStatusDto.setExpireTime(account.getEndTime());
        return userVipStatusDto;
    }
}
