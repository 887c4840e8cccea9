/*
 * Builds WeChat Work clients from the shared RestTemplate bean, the configured wework.host and a
 * token supplier.
 */
package cn.mirevo.scrm.config;

import cn.mirevo.wework.sdk.api.external.ExternalContactClient;

import com.kuaike.scrm.token.service.CustomizedTokenService;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * The WeChat Work API clients, calling wework.host with the corps' own application tokens.
 */
@Configuration
public class WeworkSdkConfig {

    /**
     * Has no default, so startup fails if wework.host is unset.
     */
    @Value("${wework.host}")
    private String apiUrl;

    @Bean
    public ExternalContactClient externalContactClient(RestTemplate restTemplate, CustomizedTokenService tokenService) {
        // Passes getAccessToken as a method reference, so no token is fetched while the bean is
        // built.
        return new ExternalContactClient(restTemplate, apiUrl, tokenService::getAccessToken);
    }
}
