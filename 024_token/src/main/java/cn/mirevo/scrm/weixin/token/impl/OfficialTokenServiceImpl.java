/*
 * Provides the access token of an authorised official account, stored on that account's
 * OfficialAccount row. getOfficialAccessToken checks that the account exists and has not withdrawn
 * authorisation. It reuses the stored token while it has more than 15 minutes left, and otherwise
 * calls refreshAccessToken. A refresh gets the open-platform token, exchanges the account's
 * authorizer refresh token for new tokens and writes them back to the row.
 */
package cn.mirevo.scrm.weixin.token.impl;

import cn.mirevo.scrm.weixin.sdk.api.component.ComponentAuthAPI;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthorizerToken;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountOperatorMapper;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OfficialTokenServiceImpl implements OfficialTokenService {

    private static final Logger log = LoggerFactory.getLogger(OfficialTokenServiceImpl.class);

    @Autowired
    private ComponentAuthAPI componentAuthAPI;

    @Autowired
    private ComponentTokenService componentTokenService;

    @Autowired
    private OfficialAccountMapper officialAccountMapper;

    @Autowired
    private OfficialAccountOperatorMapper officialAccountOperatorMapper;

    /**
     * The component app id is sent with every authorizer-token refresh.
     */
    @Value("${wx.component.appid}")
    private String componentAppId;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String getOfficialAccessToken(String appId) {
        log.info("get official access token, appId={}", appId);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId is null!");
        OfficialAccount officialAccount = officialAccountMapper.getByAppId(appId);
        if (officialAccount == null) {
            log.error("公众号未授权，appId={}", appId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号未授权");
        }
        // An auth status of 0 is treated as authorisation withdrawn.
        if (officialAccount.getAuthStatus() == 0) {
            log.error("公众号已经取消授权，appId={}", appId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "公众号已经取消授权");
        }
        // Example: with a stored expiry of 10:20, a call at 10:00 compares 10:15 and reuses the
        // token, while a call at 10:06 compares 10:21 and refreshes.
        Date expireTime = DateUtils.addMinutes(new Date(), 15);
        //是否超过有效期,超过则刷新
        if (StringUtils.isNotBlank(officialAccount.getAccessToken())
                && expireTime.before(officialAccount.getTokenExpireTime())) {
            return officialAccount.getAccessToken();
        }
        return refreshAccessToken(officialAccount);
    }

    @Override
    public String refreshAccessToken(OfficialAccount account) {
        log.info("refresh official access_token with params={}", account);
        String appId = account.getAppId();
        String refreshToken = account.getRefreshToken();
        // May itself fetch and save a new open-platform token, or throw if the platform is not
        // initialised.
        String componentAccessToken = componentTokenService.getComponentAccessToken();
        AuthorizerToken authInfo = componentAuthAPI.refreshAuthorizerToken(componentAccessToken,
                componentAppId, appId, refreshToken);
        Date now = new Date();
        account.setAccessToken(authInfo.getAuthorizerAccessToken());
        // The refresh token is replaced too, because the next refresh reads it from this row.
        account.setRefreshToken(authInfo.getAuthorizerRefreshToken());
        // Expiry is now plus the returned lifetime in seconds, so 7200 gives two hours from now.
        account.setTokenExpireTime(DateUtils.addSeconds(now, authInfo.getExpires()));
        account.setUpdateTime(now);
        // This method has no @Transactional of its own; when reached from getOfficialAccessToken,
        // the update joins that method's transaction.
        officialAccountMapper.updateByPrimaryKeySelective(account);
        return account.getAccessToken();
    }

}
