/*
 * Handles WeChat web authorization carried out through a third-party platform (component) app.
 * getOpenIdByAppIdAndCode exchanges an authorization code for the user's openId, using the
 * component access token. userAuthRedirect first checks that the target is on the configured root
 * domain or is a relative path. It then exchanges the code and appends openId, appId and, on
 * request, the user's avatar, nickname and unionId. Finally it sends an HTTP redirect. Exchange
 * failures become a generic business error; profile and redirect I/O failures are only logged.
 */
package cn.mirevo.scrm.weixin.officialAccount.service.impl;

import cn.mirevo.scrm.weixin.officialAccount.dto.req.CodeReqDto;
import cn.mirevo.scrm.weixin.officialAccount.service.OfficialService;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsUserinfo;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OfficialServiceImpl implements OfficialService {

    private static final Logger log = LoggerFactory.getLogger(OfficialServiceImpl.class);
    @Resource
    private ComponentTokenService platformInfoService;
    @Resource
    private WxOAuth2API wxOAuth2API;

    /**
     * The component app id used as the authorizing party in every code exchange.
     */
    @Value("${wx.component.appid}")
    private String componentAppId;

    /**
     * The domain that isOwnUrl accepts as a redirect host, together with its subdomains.
     */
    @Value("${scrm.domain.root}")
    private String rootDomain;

    @Override
    public String getOpenIdByAppIdAndCode(CodeReqDto dto) {
        log.info("getOpenIdByAppIdAndCode dto:{}", dto);
        dto.validate();
        // The component token must be fetched first because the code exchange is made on behalf of
        // the component.
        String componentToken = platformInfoService.getComponentAccessToken();
        SnsAccessToken snsAccessToken;
        try {
            snsAccessToken = wxOAuth2API.getComponentAccessToken(dto.getAppId(), dto.getCode(), componentAppId, componentToken);
        } catch (WeixinException e) {
            log.error("getOpenIdByAppIdAndCode getComponentAccessToken error", e);
            // Every exchange failure is reported with the same generic network message; the cause
            // is only logged.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "网络异常，请稍后再试");
        }
        return snsAccessToken.getOpenId();
    }

    @Override
    public void userAuthRedirect(String redirectUrl, String code, String appId, HttpServletResponse response, Integer getUserinfo) {
        log.info("userAuthRedirect redirectUrl:{} code:{} getUserinfo:{}",
                redirectUrl, code, getUserinfo);
        // The target is checked before anything else, so a foreign URL is rejected even when no
        // code is present.
        if (!isOwnUrl(redirectUrl)) {
            throw new BusinessException(CommonErrorCode.PARAM_ERROR, "跳转地址不合法");
        }
        // Without an appId or code, the user is redirected to the unchanged URL and receives no
        // openId.
        if (StringUtils.isAnyBlank(appId, code)) {
            try {
                response.sendRedirect(redirectUrl);
                return;
            } catch (IOException e) {
                log.error("userAuthRedirect sendRedirect error", e);
                return;
            }
        }
        String componentToken = platformInfoService.getComponentAccessToken();
        SnsAccessToken snsAccessToken;
        try {
            snsAccessToken = wxOAuth2API.getComponentAccessToken(appId, code, componentAppId, componentToken);
        } catch (WeixinException e) {
            log.error("userAuthRedirect getComponentAccessToken error", e);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "网络异常，请稍后再试");
        }
        String openId = snsAccessToken.getOpenId();
        if (redirectUrl.contains("?")) {
            redirectUrl = redirectUrl + "&openId=" + openId;
        } else {
            redirectUrl = redirectUrl + "?openId=" + openId;
        }
        // openId is always appended just before this, so a query string already exists and '&' is
        // correct.
        redirectUrl = redirectUrl + "&appId=" + appId;
        // Profile data is fetched only when getUserinfo is exactly 1; null or any other value
        // skips it.
        if (NumberUtils.INTEGER_ONE.equals(getUserinfo)) {
            String accessToken = snsAccessToken.getAccessToken();
            try {
                // The user-level sns token from the exchange, not the component token, authorizes
                // this call, with zh_CN as the language.
                SnsUserinfo snsUserinfo = wxOAuth2API.getUserinfo(accessToken, openId, "zh_CN");
                String avatar = snsUserinfo.getHeadImgUrl();
                String nickname = snsUserinfo.getNickname();
                String unionId = snsUserinfo.getUnionId();
                // Each profile field is UTF-8 URL-encoded and skipped when blank.
                if (StringUtils.isNotBlank(avatar)) {
                    redirectUrl = redirectUrl + "&avatar=" + URLEncoder.encode(avatar, "utf-8");
                }
                if (StringUtils.isNotBlank(nickname)) {
                    redirectUrl = redirectUrl + "&nickname=" + URLEncoder.encode(nickname, "utf-8");
                }
                if (StringUtils.isNotBlank(unionId)) {
                    redirectUrl = redirectUrl + "&unionId=" + URLEncoder.encode(unionId, "utf-8");
                }
            } catch (Exception e) {
                log.error("userAuthRedirect getUserinfo error", e);
            }
        }
        try {
            log.info("userAuthRedirect redirectUrl:{}", redirectUrl);
            response.sendRedirect(redirectUrl);
        } catch (IOException e) {
            // A redirect I/O failure is logged and not rethrown, so the response is left as it is.
            log.error("userAuthRedirect sendRedirect error", e);
        }
    }

    /** Only a page of our own domain (scrm.domain.root or a subdomain) or a relative path may be the target. */
    private boolean isOwnUrl(String url) {
        try {
            URI uri = URI.create(url);
            String host = uri.getHost();
            // With no host, only a scheme-less URL not starting with "//" passes, so "/page"
            // passes and "mailto:x" does not. With a host and a root domain of example.com,
            // "a.example.com" passes but "badexample.com" fails, because the suffix needs a
            // leading dot.
            return host == null ? uri.getScheme() == null && !url.startsWith("//")
                    : host.equalsIgnoreCase(rootDomain) || host.toLowerCase().endsWith("." + rootDomain);
        } catch (IllegalArgumentException e) {
            // A string that URI.create cannot parse counts as foreign, which leads to PARAM_ERROR
            // in the caller.
            return false;
        }
    }
}
