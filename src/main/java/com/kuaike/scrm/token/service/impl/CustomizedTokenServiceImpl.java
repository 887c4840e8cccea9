package com.kuaike.scrm.token.service.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.kuaike.scrm.dal.wework.entity.WeworkCorp;
import com.kuaike.scrm.dal.wework.mapper.WeworkCorpMapper;
import com.kuaike.scrm.token.service.CustomizedTokenService;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * Gets a corp's access token from WeChat Work with the application's secret (wework_corp) and keeps
 * it in Redis a little shorter than WeChat Work lets it live.
 */
@Service
public class CustomizedTokenServiceImpl implements CustomizedTokenService {

    @Autowired
    private WeworkCorpMapper weworkCorpMapper;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private RestTemplate restTemplate;

    @Value("${wework.api.url}")
    private String apiUrl;

    @Value("${spring.redis.key.prefix}wework_token:")
    private String keyPrefix;

    @Override
    public Integer getAgentId(String corpId) {
        WeworkCorp corp = weworkCorpMapper.getByCorpId(corpId);
        return corp == null ? null : corp.getAgentId();
    }

    @Override
    public String getAccessToken(String corpId) {
        String token = redisTemplate.opsForValue().get(keyPrefix + corpId);
        if (token != null) {
            return token;
        }
        WeworkCorp corp = weworkCorpMapper.getByCorpId(corpId);
        if (corp == null) {
            throw new IllegalArgumentException("corp not authorised: " + corpId);
        }
        JsonNode resp = restTemplate.getForObject(apiUrl + "/cgi-bin/gettoken?corpid={0}&corpsecret={1}", JsonNode.class,
                corpId, corp.getSecret());
        if (resp == null || resp.path("errcode").asInt() != 0) {
            throw new IllegalStateException("gettoken failed for " + corpId + ": " + resp);
        }
        token = resp.path("access_token").asText();
        redisTemplate.opsForValue().set(keyPrefix + corpId, token, resp.path("expires_in").asLong() - 200, TimeUnit.SECONDS);
        return token;
    }
}
