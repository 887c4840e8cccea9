/*
 * Handles WeChat web-authorisation tokens for fans: it builds authorisation page URLs, exchanges
 * an authorisation code for a token (directly or through the open platform), refreshes tokens and
 * reads user info. Each token obtained is saved in the fans-token table, keyed by app id and open
 * id, and cached in Redis under the prefix plus fans_token_{appId}_{openId}. getCacheAccessToken
 * reads Redis first and, on a miss, refreshes from the stored refresh token. A scheduled job
 * refreshes tokens nearing expiry, in batches on a thread pool.
 */
package cn.mirevo.scrm.weixin.token.impl;

import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsUserinfo;
import cn.mirevo.scrm.weixin.sdk.exception.WeixinException;
import cn.mirevo.scrm.weixin.token.ComponentTokenService;
import cn.mirevo.scrm.weixin.token.FansTokenService;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansToken;
import com.kuaike.scrm.dal.official.fans.mapper.OfficialAccountFansTokenMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.time.Duration;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class FansTokenServiceImpl implements FansTokenService {

    private static final Logger log = LoggerFactory.getLogger(FansTokenServiceImpl.class);

    // ${prefix}fans_token_{appId}_{openId} = ${token}
    public static final String OFFICIAL_FANS_TOKEN_CACHE = "fans_token";

    /**
     * The component app id is passed along by the open-platform URL builder and the open-platform
     * code exchange.
     */
    @Value("${wx.component.appid}")
    private String componentAppId;

    @Autowired
    private WxOAuth2API wxOAuth2API;

    @Autowired
    private ComponentTokenService platformInfoService;

    @Autowired
    private OfficialAccountFansTokenMapper fansTokenMapper;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Value("${spring.redis.key.prefix}")
    private String redisPrefix;

    /**
     * These are the accepted scopes; any other value, null included, is replaced by DEFAULT_SCOPE
     * in both URL builders.
     */
    private static final List<String> SCOPES = Lists.newArrayList("snsapi_base", "snsapi_userinfo");
    private static final String DEFAULT_SCOPE = "snsapi_base";

    /**
     * Eight threads run the scheduled refresh batches; this bean owns the pool and reuses it
     * across runs.
     */
    private ExecutorService pool = Executors.newFixedThreadPool(8);

    private static final String CHARSET = "UTF-8";

    /**
     * Seconds taken off the token lifetime to get the Redis TTL; for example, a lifetime of 7200
     * gives a TTL of 6900 seconds.
     */
    private static final int BUFFER_SECONDS = 300;

    @Override
    public String getComponentOAuthPageUrl(String appId, String redirectUri, String scope, String state) {
        log.info("get OAuth page url with appId={}, redirectUri={}, scope={}, state={}", appId, redirectUri, scope, state);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId must not be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(redirectUri), "redirect uri must not be null");
        // A blank state becomes the empty string, so the URL builder gets a non-null value.
        if (StringUtils.isBlank(state)) {
            state = "";
        }
        if (!SCOPES.contains(scope)) {
            scope = DEFAULT_SCOPE;
        }
        try {
            redirectUri = URLEncoder.encode(redirectUri, CHARSET);
        } catch (UnsupportedEncodingException e) {
            log.error("url encode error", e);
            throw new BusinessException(CommonErrorCode.SYSTEM_ERROR);
        }
        // Unlike getOAuthPageUrl, this passes the component app id as well as the account's app
        // id.
        return wxOAuth2API.getComponentOauthPageUrl(appId, redirectUri, scope, state, componentAppId);
    }

    @Override
    public String getOAuthPageUrl(String appId, String redirectUri, String scope, String state) {
        // Uses the same normalisation as the component variant: a blank state becomes empty, an
        // unknown scope becomes snsapi_base, and the redirect URI is UTF-8 encoded.
        log.info("get OAuth page url with appId={}, redirectUri={}, scope={}, state={}", appId, redirectUri, scope, state);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId must not be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(redirectUri), "redirect uri must not be null");
        if (StringUtils.isBlank(state)) {
            state = "";
        }
        if (!SCOPES.contains(scope)) {
            scope = DEFAULT_SCOPE;
        }
        try {
            redirectUri = URLEncoder.encode(redirectUri, CHARSET);
        } catch (UnsupportedEncodingException e) {
            log.error("url encode error", e);
            throw new BusinessException(CommonErrorCode.SYSTEM_ERROR);
        }
        return wxOAuth2API.getOauthPageUrl(appId, redirectUri, scope, state);
    }

    @Override
    public String getCacheAccessToken(String appId, String openId) {
        log.info("get cached accessToken with appId={}, openId={}", appId, openId);
        // A non-blank cached value is returned straight away; a blank or absent entry counts as a
        // miss.
        String accessToken = getCacheToken(appId, openId);
        if (StringUtils.isNotBlank(accessToken)) {
            return accessToken;
        }
        // 缓存中无法找到，则从数据库获取
        OfficialAccountFansToken fansToken = fansTokenMapper.selectByAppIdAndOpenId(appId, openId);
        if (fansToken != null) {
            // The stored refresh token is exchanged for a new access token; refreshAccessToken
            // also saves and caches the result, so the cacheToken call below rewrites the same
            // key.
            SnsAccessToken snsAccessToken = refreshAccessToken(appId, openId, fansToken.getRefreshToken());
            if (snsAccessToken == null) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "刷新token失败，请稍后重试");
            }
            cacheToken(appId, snsAccessToken);
            return snsAccessToken.getAccessToken();
        }
        // Reached when no row exists for this app id and open id, so there is no refresh token to
        // use.
        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "授权信息不存在，请重新进行用户授权");
    }

    private String getCacheToken(String appId, String openId) {
        ValueOperations<String, String> ops = redisTemplate.opsForValue();
        // For example, prefix scrm: with appId wx1 and openId o1 gives scrm:fans_token_wx1_o1;
        // this key must match the one built in cacheToken.
        String redisKey = redisPrefix + Joiner.on("_").join(OFFICIAL_FANS_TOKEN_CACHE, appId, openId);
        return ops.get(redisKey);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SnsAccessToken getAccessToken(String appId, String appSecret, String code) {
        log.info("get fans access token with appId={}, code={}", appId, code);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId must not be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(code), "code must not be null");
        try {
            // Exchanges the code; a null result skips saving and caching and is returned as null.
            SnsAccessToken snsAccessToken = wxOAuth2API.accessToken(appId, appSecret, code);
            if (snsAccessToken != null) {
                OfficialAccountFansToken fansToken = constructFansToken(snsAccessToken, appId);
                // 保存accessToken
                OfficialAccountFansToken existFansToken = fansTokenMapper.selectByAppIdAndOpenId(appId, snsAccessToken.getOpenId());
                // Upsert by app id and open id: an existing row keeps its id and gets a new update
                // time, otherwise a new row is inserted.
                if (existFansToken != null) {
                    fansToken.setId(existFansToken.getId());
                    fansToken.setUpdateTime(new Date());
                    fansTokenMapper.updateByPrimaryKeySelective(fansToken);
                } else {
                    fansTokenMapper.insertSelective(fansToken);
                }
                cacheToken(appId, snsAccessToken);
            }
            return snsAccessToken;
        } catch (WeixinException e) {
            // WeChat errors are rethrown as a BusinessException, and the database changes made in
            // this call are rolled back.
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getMessage());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SnsAccessToken getComponentAccessToken(String appId, String code) {
        log.info("get fans access token with appId={}, code={}", appId, code);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId must not be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(code), "code must not be null");
        try {
            // Gets the open-platform token first; this may fetch and store a new one, and it
            // throws if the platform row is not initialised.
            String componentToken = platformInfoService.getComponentAccessToken();
            SnsAccessToken snsAccessToken = wxOAuth2API.getComponentAccessToken(appId, code, componentAppId, componentToken);
            if (snsAccessToken != null) {
                OfficialAccountFansToken fansToken = constructFansToken(snsAccessToken, appId);
                // 保存accessToken
                OfficialAccountFansToken existFansToken = fansTokenMapper.selectByAppIdAndOpenId(appId, snsAccessToken.getOpenId());
                if (existFansToken != null) {
                    fansToken.setId(existFansToken.getId());
                    fansToken.setUpdateTime(new Date());
                    fansTokenMapper.updateByPrimaryKeySelective(fansToken);
                } else {
                    fansTokenMapper.insertSelective(fansToken);
                }
                cacheToken(appId, snsAccessToken);
            }
            return snsAccessToken;
        } catch (WeixinException e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getMessage());
        }
    }

    private void cacheToken(String appId, SnsAccessToken snsAccessToken) {
        ValueOperations<String, String> ops = redisTemplate.opsForValue();
        // The key uses the open id from the token response, not one supplied by the caller.
        String redisKey = redisPrefix + Joiner.on("_").join(OFFICIAL_FANS_TOKEN_CACHE, appId, snsAccessToken.getOpenId());
        // 比token有效期提前五分钟过期
        ops.set(redisKey, snsAccessToken.getAccessToken(), Duration.of(snsAccessToken.getExpires() - BUFFER_SECONDS, ChronoUnit.SECONDS));
    }

    private OfficialAccountFansToken constructFansToken(SnsAccessToken snsAccessToken, String appId) {
        OfficialAccountFansToken fansToken = new OfficialAccountFansToken();
        fansToken.setAppId(appId);
        fansToken.setOpenId(snsAccessToken.getOpenId());
        fansToken.setAccessToken(snsAccessToken.getAccessToken());
        fansToken.setRefreshToken(snsAccessToken.getRefreshToken());
        // Expiry is now plus the lifetime in seconds, so 7200 gives two hours from now; the
        // scheduled job selects rows by this time.
        fansToken.setTokenExpireTime(DateUtils.addSeconds(new Date(), snsAccessToken.getExpires()));
        return fansToken;
    }

    @Override
    @Scheduled(fixedDelay = 5 * 60 * 1000)
    public void refreshAccessToken() {
        log.info("refresh token which expires in 30 minutes");
        Date fromTime = new Date();
        // Selects tokens expiring within the next 30 minutes; a token stays in the window over
        // several five-minute runs until a refresh moves its stored expiry later.
        Date toTime = DateUtils.addMinutes(fromTime, 30);
        List<OfficialAccountFansToken> fansTokens = fansTokenMapper.selectByTokenExipireTimeRange(fromTime, toTime);
        if (CollectionUtils.isNotEmpty(fansTokens)) {
            int total = fansTokens.size();
            int pageSize = 100;
            // Ceiling division: 250 tokens give 250 / 100 = 2 batches, plus 1 for the remainder of
            // 50, so 3 batches.
            int page = total / pageSize;
            page = total % pageSize > 0 ? page + 1 : page;
            for (int i = 0; i < page; i++) {
                int fromIndex = i * pageSize;
                // The last batch is cut off at total; for 250 tokens, the third batch covers
                // indices 200 to 250.
                int toIndex = (i + 1) * pageSize > total ? total : (i + 1) * pageSize;
                // subList is a view of fansTokens, which is not changed after this point, so each
                // task reads its own slice.
                List<OfficialAccountFansToken> subList = fansTokens.subList(fromIndex, toIndex);
                pool.submit(() -> {
                    for (OfficialAccountFansToken fansToken : subList) {
                        // An exception from one entry is logged, and later entries in the same
                        // batch are still refreshed this run.
                        try {
                            refreshAccessToken(fansToken.getAppId(), fansToken.getOpenId(), fansToken.getRefreshToken());
                        } catch (Exception e) {
                            log.error("refresh fans token failed with appId={}, openId={}", fansToken.getAppId(), fansToken.getOpenId(), e);
                        }
                    }
                });
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public SnsAccessToken refreshAccessToken(String appId, String openId, String refreshToken) {
        log.info("refresh web authorization token with appId={}", appId);
        Preconditions.checkArgument(StringUtils.isNotBlank(appId), "appId must not be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(refreshToken), "refreshToken must not be null");
        try {
            SnsAccessToken snsAccessToken = wxOAuth2API.refressToken(appId, refreshToken);
            if (snsAccessToken != null) {
                // 保存accessToken
                OfficialAccountFansToken existFansToken = fansTokenMapper.selectByAppIdAndOpenId(appId, openId);
                if (existFansToken != null) {
                    // The refresh token from the response is stored, replacing the old one, along
                    // with a new expiry.
                    OfficialAccountFansToken fansToken = constructFansToken(snsAccessToken, appId);
                    fansToken.setId(existFansToken.getId());
                    fansToken.setUpdateTime(new Date());
                    fansTokenMapper.updateByPrimaryKeySelective(fansToken);
                }
                cacheToken(appId, snsAccessToken);
            }
            return snsAccessToken;
        } catch (WeixinException e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getMessage());
        }
    }

    @Override
    public SnsUserinfo getUserInfo(String accessToken, String openId) {
        log.info("get user info with openId={}", openId);
        Preconditions.checkArgument(StringUtils.isNotBlank(accessToken), "accessToken must not be null");
        Preconditions.checkArgument(StringUtils.isNotBlank(openId), "openId must not be null");
        try {
            if (!wxOAuth2API.auth(accessToken, openId)) {
                throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "不合法的接口调用凭证");
            }
            return wxOAuth2API.getUserinfo(accessToken, openId, "zh_CN");
        } catch (WeixinException e) {
            throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, e.getMessage());
        }
    }

}
