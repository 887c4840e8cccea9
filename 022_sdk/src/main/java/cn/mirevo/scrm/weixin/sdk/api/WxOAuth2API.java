/*
 * Builds WeChat web-authorization URLs and calls the OAuth2 endpoints over HTTP. Each endpoint
 * address comes from a Spring property pattern, and MessageFormat fills its numbered placeholders
 * in the order the parameters are passed. The three URL builders return that string without any
 * network call. The other five methods issue a GET through the shared RestTemplate and pass the
 * decoded body to WeixinException.isSuccess before returning. The injected fields are assigned
 * only at startup, so calls share no mutable state and need no order.
 */
package cn.mirevo.scrm.weixin.sdk.api;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsUserinfo;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 网页授权API
 */
@Slf4j
@Component
public class WxOAuth2API {

    /**
     * Shared HTTP client for the five remote calls; its message converters turn the JSON replies
     * into SnsAccessToken, SnsUserinfo or ErrorCode.
     */
    @Autowired
    private RestTemplate restTemplate;

    /**
     * 获取登录URL
     */
    @Value("${wx.oauth2.get_code}")
    private String wxOAuth2GetCode;

    /**
     * 获取给公众号登录URL
     */
    @Value("${wx.component.oauth2.get_code}")
    private String wxComponentOAuth2GetCode;

    /**
     * 获取用户access_token和openid
     */
    @Value("${wx.oauth2.access_token}")
    private String wxOAuth2AccessToken;

    /**
     * 获取用户access_token和openid
     */
    @Value("${wx.component.oauth2.access_token}")
    private String wxComponentOauth2AccessToken;

    /**
     * 刷新用户access_token
     */
    @Value("${wx.oauth2.refresh_token}")
    private String wxOAuth2RefreshToken;

    /**
     * 验证用户access_token是否有效
     */
    @Value("${wx.oauth2.auth}")
    private String wxOAuth2Auth;

    /**
     * 获取用户基本信息
     */
    @Value("${wx.oauth2.user_info}")
    private String wxOAuth2Userinfo;

    /**
     * Pattern for the QR-code login URL, filled by getQrConnectUrl with appId, redirectUrl, scope
     * and state as {0} to {3}.
     */
    @Value("${wx.connect.qrconnect}")
    private String wxConnectQrconnect;

    /**
     * Only builds a string: appId, redirectUrl, scope and state fill {0}, {1}, {2} and {3}. Lombok
     * throws NullPointerException for a null in the three annotated parameters. state may be null,
     * and MessageFormat then writes the text null into the URL. MessageFormat treats single quotes
     * in the property as quote characters, so a literal apostrophe there must be doubled.
     */
    public String getOauthPageUrl(@NonNull String appId,
                                  @NonNull String redirectUrl,
                                  @NonNull String scope,
                                  String state) {
        log.info("generate oauth page url with appId={}, scope={}, state={}", appId, scope, state);
        String wxUrl = MessageFormat.format(this.wxOAuth2GetCode, appId, redirectUrl, scope, state);
        return wxUrl;
    }

    /**
     * Works like getOauthPageUrl, but componentAppId is the fifth argument, so the pattern must
     * place it at {4}. Reordering the arguments shifts every placeholder.
     */
    public String getComponentOauthPageUrl(@NonNull String appId,
            @NonNull String redirectUrl,
            @NonNull String scope,
            String state, @NonNull String componentAppId) {
        log.info("generate oauth page url with appId={}, scope={}, state={}, redirectUrl={}", appId, scope, state,
                redirectUrl);
        String wxUrl = MessageFormat
                .format(this.wxComponentOAuth2GetCode, appId, redirectUrl, scope, state, componentAppId);
        log.info("login page url{}", wxUrl);
        return wxUrl;
    }

    /**
     * 网页授权通过code换取access_token
     */
    public SnsAccessToken accessToken(@NonNull String appId,
                                      @NonNull String appSecret,
                                      @NonNull String code) throws WeixinException {
        log.info("get sns access token with code={}", code);
        String url = MessageFormat.format(this.wxOAuth2AccessToken, appId, appSecret, code);
        // The formatted string is passed to getForEntity as a URI template, so RestTemplate
        // encodes it before sending.
        ResponseEntity<SnsAccessToken> response = restTemplate.getForEntity(url, SnsAccessToken.class);
        SnsAccessToken result = response.getBody();

        // Only the check is run here; its boolean is ignored, and once the check returns, the body
        // goes back as decoded.
        WeixinException.isSuccess(result);

        return result;
    }

    /**
     * 代公众号网页授权通过code换取access_token
     */
    public SnsAccessToken getComponentAccessToken(@NonNull String appId,
            @NonNull String code, @NonNull String componentAppId, @NonNull String componentToken)
            throws WeixinException {
        log.info("get sns access token with code={}", code);
        // The arguments fill {0} to {3} as appId, code, componentAppId and componentToken. Unlike
        // accessToken, no app secret goes into this URL.
        String url = MessageFormat.format(this.wxComponentOauth2AccessToken, appId, code, componentAppId, componentToken);
        ResponseEntity<SnsAccessToken> response = restTemplate.getForEntity(url, SnsAccessToken.class);
        SnsAccessToken result = response.getBody();

        WeixinException.isSuccess(result);

        return result;
    }

    /**
     * 网页授权中刷新access_token
     */
    public SnsAccessToken refressToken(@NonNull String appId,
                                       @NonNull String refreshToken) throws WeixinException {
        log.info("refresh token.");
        // appId fills {0} and the refresh token fills {1}. The reply decodes into the same
        // SnsAccessToken type as the code exchange.
        String url = MessageFormat.format(this.wxOAuth2RefreshToken, appId, refreshToken);
        ResponseEntity<SnsAccessToken> response = restTemplate.getForEntity(url, SnsAccessToken.class);
        SnsAccessToken result = response.getBody();

        WeixinException.isSuccess(result);

        return result;
    }

    /**
     * 网页授权中验证access_token是否有效
     */
    public boolean auth(@NonNull String accessToken, @NonNull String openId)
            throws WeixinException {
        log.info("auth with openId={}", openId);
        String url = MessageFormat.format(this.wxOAuth2Auth, accessToken, openId);
        ResponseEntity<ErrorCode> response = restTemplate.getForEntity(url, ErrorCode.class);
        // Unlike the other calls, this method returns the result of isSuccess, so the ErrorCode
        // reply alone decides between true and false.
        return WeixinException.isSuccess(response.getBody());
    }

    /**
     * 网页授权中获取用户基本信息
     */
    public SnsUserinfo getUserinfo(@NonNull String accessToken,
                                   @NonNull String openId,
                                   @NonNull String lang) throws WeixinException {
        log.info("get sns userinfo with openId={}", openId);
        // accessToken fills {0}, openId fills {1} and lang fills {2}.
        String url = MessageFormat.format(this.wxOAuth2Userinfo, accessToken, openId, lang);
        ResponseEntity<SnsUserinfo> response = restTemplate.getForEntity(url, SnsUserinfo.class);
        SnsUserinfo result = response.getBody();

        WeixinException.isSuccess(result);

        return result;
    }

    public String getQrConnectUrl(@NonNull String appId, @NonNull String redirectUrl, @NonNull String scope, String state) {
        log.info("getQrConnectUrl with appId={}, scope={}, state={}", appId, scope, state);
        return MessageFormat.format(wxConnectQrconnect, appId, redirectUrl, scope, state);
    }
}
