package cn.mirevo.scrm.weixin.sdk.api.component;

import cn.mirevo.scrm.weixin.sdk.entity.component.AccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.component.AuthorizerToken;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;

import com.google.common.collect.Maps;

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
}
