/*
 * Wraps merchant links in short codes that lead through WeChat web authorization, and handles the
 * authorization callback. wrapUrl reuses a stored short code for the same url and app id.
 * Otherwise getShortUrl builds an authorize link whose redirect_uri carries the encrypted page
 * parameters, stores it under a new code, and returns the short link. handleCallback decrypts
 * those parameters, exchanges the code for an access token and fetches the user's profile.
 * cacheUser then stores the profile in Redis under a random token that is also set as a cookie.
 * The returned string is the page the caller should send the browser to.
 */
package cn.mirevo.scrm.page.auth.service.impl;

import cn.mirevo.scrm.page.auth.dto.OAuthPageDto;
import cn.mirevo.scrm.page.auth.dto.SnsUserDto;
import cn.mirevo.scrm.page.auth.service.OauthService;
import cn.mirevo.scrm.page.auth.service.ShortUrlService;
import cn.mirevo.scrm.page.auth.utils.PageAuthRedisUtil;
import cn.mirevo.scrm.weixin.sdk.api.WxOAuth2API;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsUserinfo;

import com.google.common.base.Preconditions;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.common.utils.MD5Utils;
import com.kuaike.scrm.common.enums.OauthShortUrlTypeEnum;
import com.kuaike.scrm.common.enums.WxOAuthScope;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.dal.marketing.entity.OauthShortUrl;
import com.kuaike.scrm.dal.marketing.mapper.OauthShortUrlMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.UUID;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class OauthServiceImpl implements OauthService {

    @Value("${oauth.appId}")
    private String appId;

    @Value("${wx.oauth2.authorize}")
    private String authorizeUrl;

    @Value("${oauth.appSecret}")
    private String appSecret;

    /**
     * Full callback address built from protocol, manager host and path; buildOAuthUrl appends the
     * encrypted v parameter to it.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.callbackUrl}")
    private String callbackUrl;

    /**
     * Short-link template; the short code is passed to MessageFormat as argument {0}.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.shortUrl}")
    private String oauthShortUrl;

    /**
     * Fallback page returned when the callback's v parameter cannot be decoded.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.defaultUrl}")
    private String defaultUrl;

    /**
     * Cookie domain for the login token, so hosts under this root domain receive the cookie.
     */
    @Value("${scrm.domain.root}")
    private String domain;

    @Resource
    private OauthShortUrlMapper oauthShortUrlMapper;

    @Autowired
    private WxOAuth2API wxOAuth2API;

    @Autowired
    private PageAuthRedisUtil pageAuthRedisUtil;

    @Autowired
    private ShortUrlService shortUrlService;

    @Autowired
    private IdGen idGen;

    @Override
    public String wrapUrl(Long bizId, String url) {
        log.info("wrap url with params={}", url);
        // Blank urls are rejected with IllegalArgumentException before any database lookup.
        Preconditions.checkArgument(StringUtils.isNoneBlank(url), "跳转url为空");

        // 判断此url是否已经生成短链 (for this official account; a WeChat Work link of the same url is not reused)
        OauthShortUrl oauthShort = oauthShortUrlMapper.queryShortUrlByOriginUrlAndAppId(url, appId);
        // A stored row whose short code is blank counts as missing, so a new code is generated and
        // inserted.
        if (oauthShort != null && StringUtils.isNotBlank(oauthShort.getShortUrl())) {
            return MessageFormat.format(oauthShortUrl, oauthShort.getShortUrl());
        }

        OAuthPageDto data = new OAuthPageDto();
        data.setUrl(url);
        data.setType(OauthShortUrlTypeEnum.MERCHANT_WRAP_URL.getValue());
        data.setBizId(bizId);
        // from holds the business id as text, e.g. bizId 12 gives "12", and a null bizId becomes
        // the text "null"; to stays empty for merchant links.
        data.setFrom(String.valueOf(bizId));
        data.setTo("");
        return getShortUrl(data);
    }

    @Override
    public String handleCallback(String v, String code, String state, HttpServletRequest request, HttpServletResponse response) {
        log.info("callback with code={}, state={}, param={}", code, state, v);
        // Decrypting v recovers the OAuthPageDto that buildOAuthUrl encrypted into the
        // redirect_uri; null means it could not be decoded.
        OAuthPageDto dto = OAuthPageDto.decrypt(v);
        if (dto == null) {
            log.warn("Invalid param. value={}", v);
            return defaultUrl;
        }

        String url = dto.getUrl();
        // Every failure after decoding still returns the original url, so the visitor reaches the
        // page, only without a cached identity.
        if (StringUtils.isBlank(code)) {
            log.warn("Matching failed: code is empty. params={}", dto);
            return url;
        }

        // The code is exchanged for an access token and openid using the app secret; the profile
        // request needs both.
        SnsAccessToken accessTokenDto = getAccessToken(code);
        if (accessTokenDto == null) {
            return url;
        }

        String accessToken = accessTokenDto.getAccessToken();
        String openId = accessTokenDto.getOpenId();

        SnsUserinfo oauthUserInfo = getOauthUserInfo(accessToken, openId);
        if (oauthUserInfo == null) {
            return url;
        }

        // 将用户信息写入redis
        cacheUser(request, response, dto.getBizId(), oauthUserInfo);
        return url;
    }

    private String getShortUrl(OAuthPageDto params) {
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getType() != null, "type is null");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getUrl()), "url is empty");

        // The authorize link is built before recording because the stored row keeps both the
        // original and the authorize url.
        String oauthUrl = buildOAuthUrl(params);
        log.info("build oauth url, originUrl: {}, oauthUrl: {}", params.getUrl(), oauthUrl);

        // 生成一个短码
        String shortUrl = idGen.getNum();
        // The new row maps the code to both urls under this app id, and wrapUrl's reuse lookup
        // queries by url and app id.
        shortUrlService.recordShortUrl(appId, params.getType(), params.getUrl(), oauthUrl, shortUrl);

        String url = MessageFormat.format(oauthShortUrl, shortUrl);
        log.info("generate shortUrl: {}", url);
        return url;
    }

    private String buildOAuthUrl(OAuthPageDto params) {
        // The encrypted parameters travel in v, so handleCallback can recover the target url and
        // bizId without storing any state.
        String redirectUrl = callbackUrl + "?v=" + params.encrypt();
        try {
            // The whole redirect address is percent-encoded so its own ? and = stay inside the
            // redirect_uri value instead of splitting the authorize query; UTF-8 is always
            // available, so the catch only logs.
            redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            log.error("unsupported encoding", ignored);
        }

        // The user-info scope is requested because cacheUser later reads nickname, sex, location
        // and avatar; state is the current time in milliseconds.
        return authorizeUrl + "?response_type=code" +
                "&appid=" + appId +
                "&redirect_uri=" + redirectUrl +
                "&scope=" + WxOAuthScope.SNSAPI_USERINFO.getValue() +
                "&state=" + System.currentTimeMillis() +
                "#wechat_redirect";
    }

    private SnsAccessToken getAccessToken(String code) {
        return wxOAuth2API.accessToken(appId, appSecret, code);
    }

    private SnsUserinfo getOauthUserInfo(String accessToken, String openId) {
        // Profile fields are requested in Simplified Chinese.
        return wxOAuth2API.getUserinfo(accessToken, openId, "zh_CN");
    }

    /**
     * 缓存用户信息到redis，并将token写入cookie
     *
     * @param request
     * @param response
     * @param bizId
     * @param snsUserinfo
     */
    private void cacheUser(HttpServletRequest request, HttpServletResponse response,
                           Long bizId, SnsUserinfo snsUserinfo) {
        log.info("cache snsUserinfo:{}", snsUserinfo);
        String openId = snsUserinfo.getOpenId();
        // The random UUID in the hash makes each login's token distinct even for the same openId,
        // so repeated logins get separate cache entries.
        String token = MD5Utils.MD5(appId + "," + openId + "," + UUID.randomUUID());

        SnsUserDto dto = new SnsUserDto();
        dto.setType(0);
        dto.setBusinessCustomerId(bizId);
        dto.setAppId(appId);
        dto.setOpenId(openId);
        dto.setUniqueId(snsUserinfo.getUnionId());
        dto.setNickname(snsUserinfo.getNickname());
        dto.setSex(snsUserinfo.getSex());
        dto.setProvince(snsUserinfo.getProvince());
        dto.setCity(snsUserinfo.getCity());
        dto.setCountry(snsUserinfo.getCountry());
        dto.setHeadImgUrl(snsUserinfo.getHeadImgUrl());

        String data = JacksonUtil.obj2Str(dto);
        // 登录态保存时间1小时
        pageAuthRedisUtil.setSnsUser(token, data, Duration.ofSeconds(3600));

        log.info("domain:{}, token:{}", domain, token);

        DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        cookieSerializer.setCookieName("SNS_USERINFO_TOKEN");
        // Cookie max age matches the 3600-second Redis lifetime, so the cookie and the cached
        // profile expire together.
        cookieSerializer.setCookieMaxAge(3600);
        cookieSerializer.setCookiePath("/");
        cookieSerializer.setDomainName(domain);

        // HttpOnly keeps page scripts from reading the token, and with Base64 encoding the raw
        // cookie holds the Base64 form of the token rather than the token itself.
        cookieSerializer.setUseHttpOnlyCookie(true);
        cookieSerializer.setUseBase64Encoding(true);
        CookieSerializer.CookieValue cookieValue = new CookieSerializer.CookieValue(request, response, token);
        cookieSerializer.writeCookieValue(cookieValue);
    }
}
