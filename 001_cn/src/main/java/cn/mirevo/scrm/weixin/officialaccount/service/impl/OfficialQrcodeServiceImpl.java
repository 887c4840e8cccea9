/*
 * Creates WeChat official-account QR codes through WxQrcodeAPI, after confirming that the app id
 * belongs to an account authorized to this platform. createTemp and create share the same checks:
 * params non-null, appId non-blank, and a scene id or a scene string present. Each then fetches
 * the account's access token and calls the API; temporary codes also pass expireSeconds. A
 * WeixinException is logged with the params and rethrown unchanged. getQrcodeUrl turns a ticket
 * into a URL through the same API.
 */
package cn.mirevo.scrm.weixin.officialaccount.service.impl;

import cn.mirevo.scrm.weixin.enums.AuthStatus;
import cn.mirevo.scrm.weixin.officialaccount.dto.req.CreateQrcodeReqDto;
import cn.mirevo.scrm.weixin.officialaccount.service.OfficialAccountService;
import cn.mirevo.scrm.weixin.officialaccount.service.OfficialQrcodeService;
import cn.mirevo.scrm.weixin.sdk.api.account.WxQrcodeAPI;
import cn.mirevo.scrm.weixin.sdk.entity.account.CreateQrcodeResult;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.OfficialTokenService;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.base.Preconditions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OfficialQrcodeServiceImpl implements OfficialQrcodeService {
    private static final Logger log = LoggerFactory.getLogger(OfficialQrcodeServiceImpl.class);

    @Autowired
    private OfficialTokenService officialTokenService;
    @Autowired
    private OfficialAccountService officialAccountService;
    @Autowired
    private WxQrcodeAPI qrcodeApi;

    @Override
    public CreateQrcodeResult createTemp(CreateQrcodeReqDto params) {
        log.info("create temp qrcode with params={}", params);
        // This Preconditions is Guava's, shaded inside Curator, so each failed check throws
        // IllegalArgumentException with the message shown.
        Preconditions.checkArgument(params != null, "参数不可为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");
        // Either field alone is enough. If both are set, for example sceneId 100 and sceneStr "x",
        // the numeric sceneId is used below.
        Preconditions.checkArgument(params.getSceneId() != null || StringUtils.isNoneBlank(params.getSceneStr()),
                "sceneId和sceneStr只要有一个不为空");

        OfficialAccount account = officialAccountService.queryByAppId(params.getAppId());
        // A missing account and one whose status differs from AUTHORIZED get the same business
        // error. This check runs before any token is requested.
        if (account == null || AuthStatus.AUTHORIZED.getValue() != account.getAuthStatus()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该公众号未授权给本平台");
        }
        // 换取 accessToken
        try {
            String accessToken = officialTokenService.getOfficialAccessToken(params.getAppId());
            // 根据参数类型调用不同的接口
            if (params.getSceneId() != null) {
                // Temporary codes pass expireSeconds through. The permanent path in create uses
                // the overloads without it.
                return qrcodeApi.createQrcode(accessToken, params.getSceneId(), params.getExpireSeconds());
            }
            return qrcodeApi.createQrcode(accessToken, params.getSceneStr(), params.getExpireSeconds());
        } catch (WeixinException e) {
            log.error("Failed to create temp qrcode, params={}", params, e);
            throw e;
        }
    }

    @Override
    public CreateQrcodeResult create(CreateQrcodeReqDto params) {
        log.info("create permanent qrcode with params={}", params);
        Preconditions.checkArgument(params != null, "参数不可为空");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getAppId()), "公众号appId为空");
        Preconditions.checkArgument(params.getSceneId() != null || StringUtils.isNoneBlank(params.getSceneStr()),
                "sceneId和sceneStr只要有一个不为空");

        OfficialAccount account = officialAccountService.queryByAppId(params.getAppId());
        if (account == null || AuthStatus.AUTHORIZED.getValue() != account.getAuthStatus()) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "该公众号未授权给本平台");
        }
        // 换取 accessToken
        try {
            String accessToken = officialTokenService.getOfficialAccessToken(params.getAppId());
            // 根据参数类型调用不同的接口
            if (params.getSceneId() != null) {
                // This follows the same rule as createTemp: sceneId takes priority over sceneStr.
                return qrcodeApi.createQrcode(accessToken, params.getSceneId());
            }
            return qrcodeApi.createQrcode(accessToken, params.getSceneStr());
        } catch (WeixinException e) {
            log.error("Failed to create qrcode, params={}", params, e);
            throw e;
        }
    }

    @Override
    public String getQrcodeUrl(final String ticket) {
        // The ticket is passed on without any check.
        return qrcodeApi.getQrcodeUrl(ticket);
    }
}
