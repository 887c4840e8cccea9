/*
 * Handles official-account web authorization done through the third-party component. A code from
 * WeChat is exchanged, using the component access token and the configured component app id, for
 * an SNS token whose openId is returned. userAuthRedirect builds on this: it checks the target
 * with isOwnUrl, appends an openId query parameter, and sends the redirect even when the exchange
 * fails. The component app id and root domain come from configuration properties.
 */
package cn.mirevo.scrm.weixin.officialaccount.service.impl;

import cn.mirevo.scrm.weixin.officialaccount.dto.req.CodeReqDto;
import cn.mirevo.scrm.weixin.officialaccount.service.OfficialService;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.io.IOException;
import java.net.URI;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @Description 公众号网页授权及用户信息获取
 */
@Service
public class OfficialServiceImpl implements OfficialService {
    private static final Logger log = LoggerFactory.getLogger(OfficialServiceImpl.class);

    @Resource
    private ComponentTokenService platformInfoService;

    @Resource
    private WxOAuth2API wxOAuth2API;

    @Value("${wx.component.appid}")
    private String componentAppId;

    @Value("${scrm.domain.root}")
    private String rootDomain;

    @Override
    public String getOpenIdByAppIdAndCode(final CodeReqDto dto) {
        log.info("getOpenIdByAppIdAndCode dto:{}", dto);
        dto.validate();
        // The component token is fetched outside the try, so its failures propagate unchanged
        // rather than becoming the network-error message.
        String componentToken = platformInfoService.getComponentAccessToken();
        SnsAccessToken snsAccessToken;
        try {
            snsAccessToken = wxOAuth2API.getComponentAccessToken(dto.getAppId(), dto.getCode(), componentAppId, componentToken);
        } catch (WeixinException e) {
            log.error("getOpenIdByAppIdAndCode getComponentAccessToken error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "网络异常，请稍后再试");
        }
        return snsAccessToken.getOpenId();
    }

    @Override
    public void userAuthRedirect(final String redirectUrl, final String code, final String appId, final HttpServletResponse response) {
        log.info("userAuthRedirect redirectUrl:{} code:{}", redirectUrl, code);
        // The URL check comes before the code exchange, so a rejected target never consumes the
        // code.
        if (!isOwnUrl(redirectUrl)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "跳转地址不合法");
        }
        String tempUrl = redirectUrl;
        if (tempUrl.contains("?")) {
            tempUrl += "&openId=";
        } else {
            tempUrl += "?openId=";
        }
        // If the exchange throws anything, the literal text "null" stays here, so the target page
        // still receives openId=null.
        String openId = "null";
        CodeReqDto dto = new CodeReqDto();
        dto.setCode(code);
        dto.setAppId(appId);
        try {
            openId = getOpenIdByAppIdAndCode(dto);
        } catch (Exception e) {
            log.error("getOpenIdByAppIdAndCode error", e);
        }
        try {
            // An IOException from sendRedirect is only logged, and the method returns normally.
            response.sendRedirect(tempUrl + openId);
        } catch (IOException e) {
            log.error("userAuthRedirect sendRedirect error", e);
        }
    }

    /** Only a page of our own domain (scrm.domain.root or a subdomain) or a relative path may be the target. */
    private boolean isOwnUrl(String url) {
        try {
            URI uri = URI.create(url);
            String host = uri.getHost();
            return host == null ? uri.getScheme() == null && !url.startsWith("//")
                    : host.equalsIgnoreCase(rootDomain) || host.toLowerCase().endsWith("." + rootDomain);
        } catch (IllegalArgumentException e) {
            // Strings that URI.create cannot parse, such as ones containing spaces, are treated as
            // not our own.
            return false;
        }
    }
}
