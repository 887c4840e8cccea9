/*
 * Both public methods resolve the corp through getCorp, which fails with BusinessException when
 * the corp is unknown or has neither agent id. getAccessToken reads the Redis cache first; on a
 * miss it fetches a token with the matching secret and stores it for its lifetime minus 300
 * seconds.
 */
package com.kuaike.scrm.token.service.impl;

import cn.mirevo.wework.sdk.api.TokenApi;
import cn.mirevo.wework.sdk.entity.AccessToken;

import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.wework.entity.WeworkCorp;
import com.kuaike.scrm.dal.wework.mapper.WeworkCorpMapper;
import com.kuaike.scrm.token.service.CustomizedTokenService;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

/**
 * The customized app's agent id and secret are kept on the corp's row (customized_agent_id and
 * customized_secret, else the corp's own application's agent_id and secret); its access token is taken
 * from WeChat Work with them and cached in Redis until 5 minutes before it expires.
 */
@Service
public class CustomizedTokenServiceImpl implements CustomizedTokenService {

    private static final Logger log = LoggerFactory.getLogger(CustomizedTokenServiceImpl.class);

    @Autowired
    private WeworkCorpMapper weworkCorpMapper;

    @Autowired
    private StringRedisTemplate redisTemplate;

    @Autowired
    private TokenApi tokenApi;

    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    @Override
    public Integer getAgentId(String corpId) {
        WeworkCorp corp = getCorp(corpId);
        // The same test picks the secret in getAccessToken, so a token and an agent id read from
        // the same row belong to the same app.
        return corp.getCustomizedAgentId() != null ? corp.getCustomizedAgentId() : corp.getAgentId();
    }

    @Override
    public String getAccessToken(String corpId) {
        // One key per corp under the configured prefix; e.g. prefix "scrm:" and corp ww1 give
        // scrm:customized:token:ww1.
        String key = redisKeyPrefix + "customized:token:" + corpId;
        String token = redisTemplate.opsForValue().get(key);
        // A blank cached value counts as a miss.
        if (StringUtils.isNotBlank(token)) {
            return token;
        }
        WeworkCorp corp = getCorp(corpId);
        log.info("get customized access token, corpId={}", corpId);
        AccessToken accessToken = tokenApi.getToken(corpId,
                corp.getCustomizedAgentId() != null ? corp.getCustomizedSecret() : corp.getSecret());
        token = accessToken.getAccessToken();
        // Example: expires 7200 gives a TTL of 6900 s; a lifetime of 300 s or less is not cached
        // at all, so each call fetches a new token.
        long ttl = accessToken.getExpires() - 300L;
        if (ttl > 0) {
            redisTemplate.opsForValue().set(key, token, ttl, TimeUnit.SECONDS);
        }
        return token;
    }

    private WeworkCorp getCorp(String corpId) {
        // A blank corpId skips the query and fails the same way as an unknown corp.
        WeworkCorp corp = StringUtils.isBlank(corpId) ? null : weworkCorpMapper.getByCorpId(corpId);
        if (corp == null || (corp.getCustomizedAgentId() == null && corp.getAgentId() == null)) {
            log.warn("企业未授权代开发应用, corpId={}", corpId);
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "企业未授权代开发应用");
        }
        return corp;
    }
}
