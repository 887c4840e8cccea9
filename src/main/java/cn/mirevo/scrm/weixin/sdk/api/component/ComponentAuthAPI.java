/*
 * Calls the WeChat third-party platform authorisation endpoints through the injected RestTemplate.
 * Each call posts a JSON map and checks the typed answer with WeixinException.isSuccess before
 * returning it. The calls depend on each other in order. componentAccessToken trades the app id,
 * secret and verify ticket for the component access token, and every other request puts that token
 * into {0} of its URL. preAuthCode gives the code that bindcomponent builds the admin's page from.
 * apiQueryAuth turns the returned authorization code into authorizer tokens,
 * refreshAuthorizerToken renews them, and apiGetAuthorizerInfo reads the account's details.
 */
package cn.mirevo.scrm.weixin.sdk.api.component;

import cn.mirevo.scrm.weixin.sdk.entity.component.AccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthInfoResp;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthorizerInfoResp;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthorizerToken;
import cn.mirevo.scrm.weixin.sdk.entity.component.PreAuthCode;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import com.google.common.collect.Maps;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 第三方平台授权API. Each URL is a configured MessageFormat pattern filled in by position.
 */
@Slf4j
@Component
public class ComponentAuthAPI {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 获取 component_access_token
     */
    @Value("${wx.component.api_component_token}")
    private String wxComponentApiComponentToken;

    /**
     * 刷新授权方接口调用令牌, {0} component_access_token
     */
    @Value("${wx.component.api_authorizer_token}")
    private String wxComponentApiAuthorizerToken;

    /**
     * 获取预授权码, {0} component_access_token
     */
    @Value("${wx.component.api_create_preauthcode}")
    private String wxComponentApiCreatePreauthcode;

    /**
     * 授权注册页面 (built here, not requested): {0} component_appid, {1} pre_auth_code,
     * {2} URL-encoded redirect_uri, {3} auth_type
     */
    @Value("${wx.component.bindcomponent}")
    private String wxComponentBindcomponent;

    /**
     * 使用授权码获取授权信息, {0} component_access_token
     */
    @Value("${wx.component.api_query_auth}")
    private String wxComponentApiQueryAuth;

    /**
     * 获取授权方的帐号基本信息, {0} component_access_token
     */
    @Value("${wx.component.api_get_authorizer_info}")
    private String wxComponentApiGetAuthorizerInfo;

    /**
     * This is the only call whose URL is used as configured, with nothing formatted in. The app
     * secret and verify ticket travel in the body, and only the app id is logged.
     */
    public AccessToken componentAccessToken(@NonNull String componentAppId,
                                            @NonNull String componentAppSecret,
                                            @NonNull String verifyTicket) throws WeixinException {
        log.info("get component access token with componentAppId={}", componentAppId);
        Map<String, Object> params = Maps.newHashMap();
        params.put("component_appid", componentAppId);
        params.put("component_appsecret", componentAppSecret);
        params.put("component_verify_ticket", verifyTicket);
        AccessToken result = restTemplate.postForObject(wxComponentApiComponentToken, params, AccessToken.class);
        WeixinException.isSuccess(result);
        return result;
    }

    /**
     * refreshToken is the authorizer_refresh_token from an earlier apiQueryAuth or refresh answer.
     * The answer carries its own refresh token field, which the caller keeps for the next refresh.
     */
    public AuthorizerToken refreshAuthorizerToken(@NonNull String componentAccessToken,
                                                  @NonNull String componentAppId,
                                                  @NonNull String authorizerAppId,
                                                  @NonNull String refreshToken) throws WeixinException {
        log.info("refresh authorizer token with authorizerAppId={}", authorizerAppId);
        Map<String, Object> params = Maps.newHashMap();
        params.put("component_appid", componentAppId);
        params.put("authorizer_appid", authorizerAppId);
        params.put("authorizer_refresh_token", refreshToken);
        String url = MessageFormat.format(wxComponentApiAuthorizerToken, componentAccessToken);
        AuthorizerToken result = restTemplate.postForObject(url, params, AuthorizerToken.class);
        WeixinException.isSuccess(result);
        return result;
    }

    /**
     * The pre-auth code in this answer is what bindcomponent puts into {1} of the authorisation
     * page URL.
     */
    public PreAuthCode preAuthCode(@NonNull String componentAccessToken,
                                   @NonNull String componentAppId) throws WeixinException {
        log.info("create pre auth code with componentAppId={}", componentAppId);
        Map<String, Object> params = Maps.newHashMap();
        params.put("component_appid", componentAppId);
        String url = MessageFormat.format(wxComponentApiCreatePreauthcode, componentAccessToken);
        PreAuthCode result = restTemplate.postForObject(url, params, PreAuthCode.class);
        WeixinException.isSuccess(result);
        return result;
    }

    /**
     * The page where an account admin authorises the component; WeChat then redirects to
     * redirectUri with the authorization code.
     */
    public String bindcomponent(@NonNull String componentAppId, @NonNull String preAuthCode,
                                @NonNull String redirectUri, int authType) {
        // Builds the URL only and sends no request. redirectUri is form-encoded in UTF-8, so a
        // path such as /cb?x=1 becomes %2Fcb%3Fx%3D1. authType goes through String.valueOf because
        // MessageFormat would format an int with locale grouping, turning 1000 into 1,000.
        return MessageFormat.format(wxComponentBindcomponent, componentAppId, preAuthCode,
                URLEncoder.encode(redirectUri, StandardCharsets.UTF_8), String.valueOf(authType));
    }

    /**
     * authorizationCode is the code WeChat hands to the redirect URI after the admin authorises.
     * The answer's authorization_info carries the authorizer's access token, refresh token and
     * granted scopes.
     */
    public AuthInfoResp apiQueryAuth(@NonNull String componentAccessToken, @NonNull String componentAppId,
                                     @NonNull String authorizationCode) throws WeixinException {
        log.info("query auth with componentAppId={}", componentAppId);
        Map<String, Object> params = Maps.newHashMap();
        params.put("component_appid", componentAppId);
        params.put("authorization_code", authorizationCode);
        String url = MessageFormat.format(wxComponentApiQueryAuth, componentAccessToken);
        AuthInfoResp result = restTemplate.postForObject(url, params, AuthInfoResp.class);
        WeixinException.isSuccess(result);
        return result;
    }

    /**
     * Needs only the authorizer's app id, not an authorization code. The answer holds both the
     * account details and the authorisation info.
     */
    public AuthorizerInfoResp apiGetAuthorizerInfo(@NonNull String componentAccessToken, @NonNull String componentAppId,
                                                   @NonNull String authorizerAppId) throws WeixinException {
        log.info("get authorizer info with authorizerAppId={}", authorizerAppId);
        Map<String, Object> params = Maps.newHashMap();
        params.put("component_appid", componentAppId);
        params.put("authorizer_appid", authorizerAppId);
        String url = MessageFormat.format(wxComponentApiGetAuthorizerInfo, componentAccessToken);
        AuthorizerInfoResp result = restTemplate.postForObject(url, params, AuthorizerInfoResp.class);
        WeixinException.isSuccess(result);
        return result;
    }
}
