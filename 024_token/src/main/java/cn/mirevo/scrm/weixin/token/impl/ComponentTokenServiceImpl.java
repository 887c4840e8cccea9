/*
 * Keeps the open platform's access token and JS-API ticket for the configured app id in the
 * PlatformInfo row for that app id. It reuses stored values until their expiry time and otherwise
 * fetches fresh ones from WeChat and saves them. Both getters need that row to exist with a
 * non-blank verify ticket, and throw a BusinessException otherwise. The ticket path calls the
 * token getter first, because the ticket request needs a valid access token, and then re-reads the
 * row before saving.
 */
package cn.mirevo.scrm.weixin.token.impl;

import cn.mirevo.scrm.weixin.sdk.api.WxJsSdkAPI;
import cn.mirevo.scrm.weixin.sdk.api.component.ComponentAuthAPI;
import cn.mirevo.scrm.weixin.sdk.entity.basic.Ticket;
import cn.mirevo.scrm.weixin.sdk.entity.component.AccessToken;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;
import cn.mirevo.wework.sdk.exception.WeworkException;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.base.entity.PlatformInfo;
import com.kuaike.scrm.dal.official.base.mapper.PlatformInfoMapper;

import java.util.Date;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ComponentTokenServiceImpl implements ComponentTokenService {

    private static final Logger log = LoggerFactory.getLogger(ComponentTokenServiceImpl.class);

    @Autowired
    private PlatformInfoMapper platformInfoMapper;

    @Autowired
    private ComponentAuthAPI componentAuthAPI;

    @Resource
    private WxJsSdkAPI wxJsSdkAPI;


    /**
     * The open platform's own app id and secret come from configuration; the app id also selects
     * the PlatformInfo row that both getters read and update.
     */
    @Value("${wx.component.appid}")
    private String appId;
    @Value("${wx.component.appSecret}")
    private String appSecret;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String getComponentAccessToken() {

        PlatformInfo platformInfo = platformInfoMapper.getByAppId(appId);
        // The verify ticket is needed to request a token, so a missing row or a blank ticket falls
        // through to the "not initialised" exception at the end.
        if (platformInfo != null && !StringUtils.isBlank(platformInfo.getVerifyTicket())) {
            Date now = new Date();
            // There is no safety margin here: the stored token is reused right up to
            // tokenExpireTime.
            if (StringUtils.isNotBlank(platformInfo.getAccessToken()) && now.before(platformInfo.getTokenExpireTime())) {
                return platformInfo.getAccessToken();
            }
            AccessToken token;
            try {
                token = componentAuthAPI.componentAccessToken(appId, appSecret, platformInfo.getVerifyTicket());
            } catch (WeixinException e) {
                log.error("请求 component_access_token 失败", e);
                // The WeChat error message goes to the caller inside a BusinessException; nothing
                // has been written yet at this point.
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getErrorMsg());
            }
            log.info("refresh component_access_token");
            platformInfo.setAccessToken(token.getComponentAccessToken());
            // Expiry is counted from the time taken before the request; for example, an expires
            // value of 7200 stored at 10:00 gives 12:00.
            platformInfo.setTokenExpireTime(DateUtils.addSeconds(now, (int) token.getExpires()));
            platformInfo.setUpdateTime(now);
            platformInfoMapper.updateByPrimaryKeySelective(platformInfo);
            return token.getComponentAccessToken();
        }
        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "开放平台尚未初始化，请稍后再试。");

    }

    @Override
    public String getComponentJsapiTicket() {
        PlatformInfo platformInfo = platformInfoMapper.getByAppId(appId);
        if (platformInfo != null && !StringUtils.isBlank(platformInfo.getVerifyTicket())) {
            Date now = new Date();
            if (StringUtils.isNotBlank(platformInfo.getJsapiTicket()) && now.before(platformInfo.getJsapiTicketExpireTime())) {
                return platformInfo.getJsapiTicket();
            }
            // This call may fetch and save a new access token, so the row is reloaded on the next
            // line; otherwise the object saved below would write the old token and expiry back
            // into the row.
            String accessToken = getComponentAccessToken();
            platformInfo = platformInfoMapper.getByAppId(appId);
            Ticket ticket;
            try {
                ticket = wxJsSdkAPI.getJsApiTicket(accessToken);
            } catch (WeworkException e) {
                log.error("请求获取Ticket失败", e);
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getErrorMsg());
            }
            platformInfo.setJsapiTicket(ticket.getTicket());
            // The ticket expiry is counted from the time taken before the access token was
            // fetched, so it runs slightly short rather than long.
            platformInfo.setJsapiTicketExpireTime(DateUtils.addSeconds(now, ticket.getExpires()));
            platformInfo.setUpdateTime(now);
            platformInfoMapper.updateByPrimaryKeySelective(platformInfo);
            return ticket.getTicket();
        }
        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "开放平台尚未初始化，请稍后再试。");
    }

    @Override
    public String getWechatAppId() {
        return appId;
    }
}
