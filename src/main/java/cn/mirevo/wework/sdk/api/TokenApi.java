/*
 * Fetches an app's access token by GET, with the corp id in slot {0} and the secret in slot {1} of
 * the configured URL. The reply goes through OaApi.check, so a failed fetch throws WeworkException
 * instead of returning an empty token.
 */
package cn.mirevo.wework.sdk.api;

import cn.mirevo.wework.sdk.entity.AccessToken;
import cn.mirevo.wework.sdk.exception.WeworkException;

import java.text.MessageFormat;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * WeChat Work access token of a corp's app, got with the app's secret
 */
@Slf4j
@Component
public class TokenApi {

    @Autowired
    private RestTemplate restTemplate;

    /**
     * 获取 access_token, {0} corpid, {1} corpsecret
     */
    @Value("${wework.gettoken}")
    private String getTokenUrl;

    public AccessToken getToken(@NonNull String corpId, @NonNull String secret) throws WeworkException {
        log.info("wework gettoken, corpId: {}", corpId);
        // The secret becomes part of the URL, but only the corp id is logged above.
        String url = MessageFormat.format(getTokenUrl, corpId, secret);
        return OaApi.check(restTemplate.getForObject(url, AccessToken.class));
    }
}
