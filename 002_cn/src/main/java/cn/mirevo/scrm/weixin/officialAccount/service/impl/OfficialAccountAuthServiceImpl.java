/*
 * Links a WeChat official account to the third-party component platform and records it against the
 * logged-in user. getAuthUrl fetches a pre-auth code with the component access token and builds an
 * authorization URL whose redirect path embeds the current user's num. callback takes such a num
 * with an auth code and resolves the user. It queries the authorization and the account's details,
 * and rejects the account unless its service type is 2 and its verify type is 0. An accepted
 * account's row is inserted or updated and a MANAGER operator link is ensured, then a fans sync
 * message goes to Kafka.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.enums.UserIdentity;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialAccountAuthService;
import cn.mirevo.scrm.weixin.sdk.api.component.ComponentAuthAPI;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthInfoResp;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthorizationInfo;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthorizerInfo;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthorizerInfoResp;
import cn.mirevo.scrm.weixin.sdk.entity.component.FunctionInfo;
import cn.mirevo.scrm.weixin.sdk.entity.component.PreAuthCode;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.dto.WeixinCallbackDto;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperator;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountMapper;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountOperatorMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class OfficialAccountAuthServiceImpl implements OfficialAccountAuthService {

    private static final Logger log = LoggerFactory.getLogger(OfficialAccountAuthServiceImpl.class);
    /**
     * Separator for the stored function scope ids; it is also written first, so every id is
     * enclosed by commas, e.g. scopes 1 and 15 give ",1,15,".
     */
    private static final String FUNCTION_ID_SPIT = ",";

    @Value("${wx.component.appid}")
    private String componentAppId;
    /**
     * The two properties are joined with nothing between them; the result is the prefix of the
     * redirect URI built in getAuthUrl.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-mp}")
    private String hostName;

    /**
     * Kafka topic that receives the fans sync message at the end of a successful callback.
     */
    @Value("${kafka.topic.weixin_callback}")
    private String topic;

    @Autowired
    private KafkaTemplate<String, String> kafkaTemplate;
    @Autowired
    private ComponentAuthAPI componentAuthAPI;
    @Autowired
    private OfficialAccountMapper officialAccountMapper;
    @Autowired
    private OfficialAccountOperatorMapper officialAccountOperatorMapper;
    @Autowired
    private ComponentTokenService componentTokenService;
    @Autowired
    private UserMapper userMapper;

    @Override
    public String getAuthUrl() {
        log.info("get auth url by operatorId={}", LoginUtils.getCurrentUserId());
        // The user's num goes into the redirect path, so a later callback can map the request back
        // to this user.
        String num = userMapper.getNumById(LoginUtils.getCurrentUserId());
        String authCode;
        try {
            // The pre-auth code needs a fresh component access token; any WeixinException from
            // either call becomes a BusinessException carrying Weixin's error message.
            String accessToken = componentTokenService.getComponentAccessToken();
            PreAuthCode preAuthCode = componentAuthAPI.preAuthCode(accessToken, componentAppId);
            authCode = preAuthCode.getPreAuthCode();
            log.info("get component pre auth code={}", authCode);
        } catch (WeixinException e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getErrorMsg());
        }

        // Shape of the result, e.g. hostName + "/official/" + num + "/auth.json"; this is where
        // the authorization returns to.
        String redirectUri = hostName + "/official/" + num + "/auth.json";
        return componentAuthAPI.bindcomponent(componentAppId, authCode, redirectUri, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean callback(String num, String authCode, int expire) {
        log.info("weixin component auth callback, num={}, authCode={}, expire={}", num, authCode, expire);
        // Guava's checkArgument throws IllegalArgumentException, so a missing num, blank auth code
        // or unknown user ends the call before any remote request.
        Preconditions.checkArgument(num != null, "num is null!");
        Preconditions.checkArgument(StringUtils.isNotBlank(authCode), "authCode is null!");
        // The num is resolved to an id first and the full user row is then loaded by that id; both
        // lookups must succeed.
        Long userId = userMapper.getIdByNum(num);
        Preconditions.checkArgument(userId != null, "auth user is not found");
        User user = userMapper.selectByPrimaryKey(userId);
        Preconditions.checkArgument(user != null, "auth user is not found");

        AuthInfoResp authInfo;
        String appId;
        AuthorizerInfoResp appInfo;
        try {
            // Both remote calls share one component token, and the authorizer app id taken from
            // the first response drives the second.
            String componentAccessToken = componentTokenService.getComponentAccessToken();
            // authInfo 授权信息，包括 accessToken
            authInfo = componentAuthAPI.apiQueryAuth(componentAccessToken, componentAppId, authCode);
            appId   = authInfo.getAuthorizationInfo().getAuthorizerAppId();
            // appInfo 公众号基本信息，包含nickName(公众号名称)/serviceType[2为服务号，可使用公众号相关的接口]
            appInfo = componentAuthAPI.apiGetAuthorizerInfo(componentAccessToken, componentAppId, appId);
        } catch (WeixinException e) {
            log.error("公众号授权失败", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getErrorMsg());
        }
        AuthorizerInfo authorizerInfo = appInfo.getAuthorizerInfo();
        String nickname        = authorizerInfo.getNickName();
        // Both ids are read as Long and compared with plain ints below, which unboxes them.
        Long   serviceType     = authorizerInfo.getServiceTypeInfo().getId();
        Long   verifyType      = authorizerInfo.getVerifyTypeInfo().getId();

        // 2为服务号
        if (serviceType != 2) {
            log.warn("公众号 {} 不是服务号，无法提供服务。", nickname);
            // Returning here leaves no database rows and sends no Kafka message for this account.
            return false;
        }
        // 0为微信认证
        if (verifyType != 0) {
            log.warn("公众号 {} 未通过微信认证，无法提供服务。", nickname);
            return false;
        }

        // The account row is keyed by appId, so re-authorizing an already known account updates
        // its row rather than adding a second one.
        OfficialAccount officialAccount = officialAccountMapper.getByAppId(appId);
        if (officialAccount == null) {
            addOfficialAccount(authInfo.getAuthorizationInfo(), appInfo.getAuthorizerInfo(), user);
        } else {
            updateOfficialAccount(officialAccount, authInfo.getAuthorizationInfo(), appInfo.getAuthorizerInfo(), user);
        }

        //保存运营人员和公众号对应关系
        log.info("添加公众号运营人员, appId={}, bizId={}, userId={}", appId, user.getBizId(), user.getId());
        // The operator link is looked up by the same appId, user id and MANAGER identity it is
        // inserted with, so repeated callbacks by one user create only one link.
        OfficialAccountOperator op = officialAccountOperatorMapper.queryByUserIdAndAccountIdentity(appId, user.getId(), UserIdentity.MANAGER.getValue());
        if (op == null) {
            op = new OfficialAccountOperator();
            op.setAppId(appId);
            op.setUserId(user.getId());
            op.setUserIdentity(UserIdentity.MANAGER.getValue());
            op.setBizId(user.getBizId());
            op.setCorpId(user.getCorpId());
            op.setCreateTime(new Date());
            op.setUpdateTime(new Date());
            officialAccountOperatorMapper.insertSelective(op);
        }

        log.info("callback after auth complete, authorizerInfo:{}", appInfo.getAuthorizerInfo());
        // Message asking for the account's fans to be synced; the appId is the only payload.
        WeixinCallbackDto dto = new WeixinCallbackDto();
        dto.setType("Sync");
        dto.setMsgType("fans");
        dto.setData(appId);

        // KafkaTemplate.send is asynchronous, so this catch only sees errors thrown while sending
        // starts; they are logged and the callback still returns true with its database changes
        // kept.
        try {
            kafkaTemplate.send(topic, JacksonUtil.obj2Str(dto));
        } catch (Exception e) {
            log.error("同步粉丝信息失败, appId={}", appId, e);
        }

        return true;
    }

    /**
     * Moves an existing account to the authorizing user's biz, corp and node and makes that user
     * its creator. authTime is reset only when authStatus was not 1, so re-authorizing an active
     * account keeps its first authTime.
     */
    private void updateOfficialAccount(OfficialAccount officialAccount, AuthorizationInfo authInfo, AuthorizerInfo authorizerInfo, User user) {
        Date now = new Date();
        officialAccount.setBizId(user.getBizId());
        officialAccount.setCorpId(user.getCorpId());
        officialAccount.setNodeId(user.getNodeId());
        setAuthorizerInfo(officialAccount, authorizerInfo, authInfo);
        if (officialAccount.getAuthStatus() != 1) {
            // 重新授权
            officialAccount.setAuthTime(now);
            officialAccount.setAuthStatus(1);
        }
        officialAccount.setCreatorId(user.getId());
        officialAccount.setUpdateTime(now);
        officialAccountMapper.updateByPrimaryKeySelective(officialAccount);
    }

    /**
     * New accounts get nodeId -1, unlike updates, which copy the user's nodeId; the status starts
     * at 1 with authTime and createTime set to now.
     */
    private OfficialAccount addOfficialAccount(AuthorizationInfo authInfo, AuthorizerInfo authorizerInfo, User user) {
        Date now = new Date();
        OfficialAccount officialAccount = new OfficialAccount();
        officialAccount.setBizId(user.getBizId());
        officialAccount.setCorpId(user.getCorpId());
        officialAccount.setNodeId(-1L);
        setAuthorizerInfo(officialAccount, authorizerInfo, authInfo);
        officialAccount.setAuthTime(now);
        officialAccount.setAuthStatus(1);
        officialAccount.setCreatorId(user.getId());
        officialAccount.setCreateTime(now);
        officialAccount.setUpdateTime(now);
        officialAccountMapper.insertSelective(officialAccount);
        return officialAccount;
    }

    /**
     * Copies the fields that insert and update share: the account profile, the packed business
     * flags, the tokens with their expiry and the function scopes.
     */
    private void setAuthorizerInfo(OfficialAccount officialAccount, AuthorizerInfo authorizerInfo, AuthorizationInfo authInfo) {

        officialAccount.setNickName(authorizerInfo.getNickName());
        officialAccount.setAlias(authorizerInfo.getAlias());
        officialAccount.setHeadImg(authorizerInfo.getHeadImg());
        officialAccount.setPrincipalName(authorizerInfo.getPrincipalName());
        officialAccount.setQrcodeUrl(authorizerInfo.getQrcodeUrl());
        officialAccount.setUserName(authorizerInfo.getUserName());
        officialAccount.setVerifyType(authorizerInfo.getVerifyTypeInfo().getId().intValue());
        officialAccount.setServiceType(authorizerInfo.getServiceTypeInfo().getId().intValue());
        // Packs the five business flags into one int, store in bit 4 down to shake in bit 0; if
        // each flag is 0 or 1, store and pay open with the rest closed gives 16 + 4 = 20.
        int function = (authorizerInfo.getBusinessInfo().getOpenStore() << 4) +
                (authorizerInfo.getBusinessInfo().getOpenScan() << 3) +
                (authorizerInfo.getBusinessInfo().getOpenPay() << 2) +
                (authorizerInfo.getBusinessInfo().getOpenCard() << 1) +
                (authorizerInfo.getBusinessInfo().getOpenShake());
        officialAccount.setBusinessInfo(function);
        officialAccount.setAppId(authInfo.getAuthorizerAppId());
        officialAccount.setAccessToken(authInfo.getAuthorizerAccessToken());
        officialAccount.setRefreshToken(authInfo.getAuthorizerRefreshToken());
        // Expiry is counted from now, not from when Weixin issued the token; an expires of 7200
        // gives a time two hours ahead.
        officialAccount.setTokenExpireTime(DateUtils.addSeconds(new Date(), (int) authInfo.getExpires()));
        StringBuilder sb = new StringBuilder();
        sb.append(FUNCTION_ID_SPIT);
        // Appends each scope's category id followed by a comma; with no scopes the stored value is
        // the single leading comma.
        for (FunctionInfo functionInfo : authInfo.getFuncInfo()) {
            sb.append(functionInfo.getFuncscopeCategory().getId()).append(FUNCTION_ID_SPIT);
        }
        officialAccount.setFunctionInfo(sb.toString());
    }
}
