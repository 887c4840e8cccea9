/*
 * Turns landing-page URLs into short links that first pass through WeCom OAuth, handles the OAuth
 * callback, and serves the resulting visitor identity to pages. wrapUrl either reuses a stored
 * short link for the same URL and corp, or builds an authorization URL through buildOAuthUrl and
 * records it under a new code. callback decrypts the page parameters and claims the code once in
 * Redis. It then resolves the visitor as an external contact or a member, syncs member detail into
 * the stored WeworkUser and User records, and caches an SnsUserDto under a random cookie token.
 * user reads that cache back.
 */
package cn.mirevo.scrm.page.auth.service.impl;

import cn.mirevo.customer.center.enums.ModuleType;
import cn.mirevo.customer.center.service.CcCustomerNumService;
import cn.mirevo.scrm.page.auth.dto.OAuthPageDto;
import cn.mirevo.scrm.page.auth.dto.SnsUserDto;
import cn.mirevo.scrm.page.auth.service.ShortUrlService;
import cn.mirevo.scrm.page.auth.service.WeworkOauthService;
import cn.mirevo.scrm.page.auth.utils.PageAuthRedisUtil;
import cn.mirevo.wework.sdk.api.WwOauth2Client;
import cn.mirevo.wework.sdk.entity.oauth2.UserDetail;
import cn.mirevo.wework.sdk.entity.oauth2.Userinfo;

import com.google.common.base.Preconditions;
import com.kuaike.common.errorcode.CommonErrorCode;
import com.kuaike.common.exception.BusinessException;
import com.kuaike.common.utils.JacksonUtil;

import com.kuaike.scrm.common.dto.CurrentUserInfo;
import com.kuaike.scrm.common.enums.OauthShortUrlTypeEnum;
import com.kuaike.scrm.common.enums.WxOAuthScope;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.LoginUtils;
import com.kuaike.scrm.dal.marketing.entity.OauthShortUrl;
import com.kuaike.scrm.dal.marketing.mapper.OauthShortUrlMapper;
import com.kuaike.scrm.dal.permission.entity.User;
import com.kuaike.scrm.dal.permission.mapper.UserMapper;
import com.kuaike.scrm.dal.wework.entity.WeworkContact;
import com.kuaike.scrm.dal.wework.entity.WeworkCorp;
import com.kuaike.scrm.dal.wework.entity.WeworkUser;
import com.kuaike.scrm.dal.wework.mapper.WeworkContactMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkCorpMapper;
import com.kuaike.scrm.dal.wework.mapper.WeworkUserMapper;
import com.kuaike.scrm.system.service.ScrmNetSchoolService;
import com.kuaike.scrm.token.service.AgentTokenService;
import com.kuaike.scrm.token.service.CustomizedTokenService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.session.web.http.CookieSerializer;
import org.springframework.session.web.http.DefaultCookieSerializer;
import org.springframework.stereotype.Service;

@Service
public class WeworkOauthServiceImpl implements WeworkOauthService {

    private static final Logger log = LoggerFactory.getLogger(WeworkOauthServiceImpl.class);

    @Value("${scrm.domain.root}")
    private String domain;
    @Value("${wework.oauth2.authorize}")
    private String authorizeUrl;
    /**
     * Address WeCom redirects to after authorization; buildOAuthUrl appends the encrypted page
     * parameters to it as ?v=.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${woauth.callbackUrl}")
    private String callbackUrl;
    /**
     * MessageFormat pattern for a public short link; the short code is substituted for its first
     * placeholder.
     */
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.shortUrl}")
    private String oauthShortUrl;
    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.defaultUrl}")
    private String defaultUrl;

    @Autowired
    private IdGen idGen;
    @Autowired
    private OauthShortUrlMapper oauthShortUrlMapper;
    @Autowired
    private WeworkCorpMapper weworkCorpMapper;

    @Autowired
    private WeworkContactMapper weworkContactMapper;

    @Autowired
    private WeworkUserMapper weworkUserMapper;

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private PageAuthRedisUtil pageAuthRedisUtil;

    @Autowired
    private ShortUrlService shortUrlService;

    @Autowired
    private AgentTokenService agentTokenService;

    @Autowired
    private CustomizedTokenService customizedTokenService;
    @Autowired
    private CcCustomerNumService ccCustomerNumService;
    @Autowired
    private WwOauth2Client wwOauth2Client;
    @Autowired
    private ScrmNetSchoolService scrmNetSchoolService;
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    /**
     * Namespace for the one-time code keys written by codeExist.
     */
    @Value("${spring.redis.key.prefix}")
    private String redisKeyPrefix;

    @Override
    public String wrapUrl(Long bizId, String corpId, String url, String shortUrlId, Integer type) {
        log.info("wrap url with params={}", url);
        // A blank URL fails here with an IllegalArgumentException before any lookup.
        Preconditions.checkArgument(StringUtils.isNoneBlank(url), "跳转url为空");

        // A short link is reused only for the corp it authorizes against (stored as its app_id).
        OauthShortUrl oauthShort = oauthShortUrlMapper.queryShortUrlByOriginUrlAndAppId(url, corpId);
        // An existing link with a non-blank code is returned as it is, so repeated wraps of one
        // URL for one corp create no new record; in that case shortUrlId and type are ignored.
        if (oauthShort != null && StringUtils.isNotBlank(oauthShort.getShortUrl()))
        {
            return MessageFormat.format(oauthShortUrl, oauthShort.getShortUrl());
        }

        OAuthPageDto data = new OAuthPageDto();
        data.setUrl(url);
        data.setType(type);
        data.setBizId(bizId);
        // 非定制，from=corp_id
        data.setFrom(corpId);
        data.setTo("");

        return getShortUrl(corpId, shortUrlId, data);
    }

    @Override
    public String wrapUrl(Long bizId, String corpId, String url, String shortUrlId) {
        // Shorthand that tags the link as a merchant-wrapped URL.
        return wrapUrl(bizId, corpId, url, shortUrlId, OauthShortUrlTypeEnum.MERCHANT_WRAP_URL.getValue());
    }

    @Override
    public String callback(String value, String code, String state, HttpServletRequest request, HttpServletResponse response) {
        log.info("callback with code={}, state={}, param={}", code, state, value);

        //解析出定制参数
        OAuthPageDto dto = OAuthPageDto.decrypt(value);
        // An undecryptable v gives no landing page, so the configured default page is returned.
        if (dto == null) {
            log.warn("Invalid param. value={}", value);
            return defaultUrl;
        }

        String url = dto.getUrl();
        log.info("redirectUrl={}", url);

        if (StringUtils.isBlank(code)) {
            log.warn("Matching failed: code is empty. params={}", dto);
            return url;
        }

        Long bizId = dto.getBizId();
        // The corp is found from the bizId inside v, not from state; if there is none, the method
        // ends with the BusinessException at its end instead of a redirect.
        WeworkCorp corp = weworkCorpMapper.getByBizId(bizId);
        if (corp != null) {
            String corpId = corp.getCorpId();

            // 同一code只处理一次
            if (codeExist(code)) {
                log.info("code is used, bizId: {}, code: {}", bizId, code);
                return url;
            }

            // This exchange sits outside the try below, so a WeCom failure here goes to the
            // caller; by this point codeExist has already claimed the code in Redis.
            Userinfo userinfo = wwOauth2Client.getUserinfo(corpId, code);

            try {
                // Three outcomes. A customer with an openId and an external id is bound in the
                // customer center. A member with a user_ticket has detail fetched and saved, and
                // gets oauthStatus=1 only when a QR code came back, else 0. A member without a
                // ticket gets oauthStatus=0. Any other userinfo leaves the URL unchanged.
                if (userinfo != null && StringUtils.isNotBlank(userinfo.getOpenId()) && StringUtils.isNotBlank(userinfo.getExternalUserId())) {
                    // 外部联系人id: 和openid绑定，仅处理wm开头的id
                    String contactId = userinfo.getExternalUserId();
                    // Only external ids beginning with wm are bound; others get no binding but are
                    // still cached below.
                    if (contactId.startsWith("wm")) {
                        ccCustomerNumService.bindContactIdAndOpenId(bizId, userinfo.getExternalUserId(), userinfo.getOpenId(), ModuleType.WEWORK_AUTH.getCode());
                    }
                } else if (userinfo != null && StringUtils.isNotBlank(userinfo.getUserId()) && StringUtils.isNotBlank(userinfo.getUserTicket())) {
                    // 查询成员详情
                    UserDetail userdetail = wwOauth2Client.getUserdetail(corpId, userinfo.getUserTicket());
                    boolean getQrcode = saveWeworkUser(corpId, userdetail);
                    if (getQrcode) {
                        url = urlAddOauthStatus(url, 1);
                    } else {
                        url = urlAddOauthStatus(url, 0);
                    }
                } else if (userinfo != null && StringUtils.isNotBlank(userinfo.getUserId())) {
                    url = urlAddOauthStatus(url, 0);
                }
            } catch (Exception e) {
                log.error("bind contactId and openId error: ", e);
            }

            //存储用户信息
            if (userinfo != null) {
                // Caching runs for any non-null userinfo, even when the branch above threw.
                cacheUser(request, response, bizId, corpId, userinfo);
            }

            return url;
        }

        log.warn("企业未授权, corpId={}", bizId);
        throw new BusinessException(CommonErrorCode.BUSINESS_ERROR, "企业未授权");
    }


    /**
     * Adds oauthStatus with ? or & depending on whether the URL already has a query: /page gives
     * /page?oauthStatus=1, while /page?a=b gives /page?a=b&oauthStatus=1. A blank URL is returned
     * untouched.
     */
    private String urlAddOauthStatus(String url, int oauthStatus) {
        if (StringUtils.isBlank(url)) {
            return url;
        }
        if (url.indexOf('?') > -1) {
            return url + "&oauthStatus=" + oauthStatus;
        }
        return url + "?oauthStatus=" + oauthStatus;
    }

    private boolean codeExist(String code) {
        // setIfAbsent is atomic, so when several callbacks carry one code only the first stores
        // the key and goes on. The key expires after 5 minutes, and after that the same code is
        // accepted again.
        String key = redisKeyPrefix + ":code:" + code;
        boolean result = redisTemplate.opsForValue().setIfAbsent(key, code, 5, TimeUnit.MINUTES);
        // setIfAbsent返回是否设置成功，设置失败说明code已被使用
        return !result;
    }

    /**
     * @param corpId
     * @param userDetail
     * @return 是否有qrcode
     */
    private boolean saveWeworkUser(String corpId, UserDetail userDetail) {
        // Returns true whenever the detail carries a non-blank QR code, even if no field changed;
        // it is false for a null detail or an unknown member.
        boolean result = false;
        log.info("save user private info, corpId:{}, detail:{}", corpId, userDetail);
        if (userDetail == null) {
            log.warn("user detail is null");
            return result;
        }

        // The member must already exist for this corp, because detail is never used to create one.
        WeworkUser weworkUser = weworkUserMapper.queryWeworkUserInfo(corpId, userDetail.getUserId());
        if (weworkUser == null) {
            log.warn("unknown wework_user, corpId:{}, userId:{}", corpId, userDetail.getUserId());
            return result;
        }
        // Each field is overwritten only when the incoming value is present and differs, so blank
        // detail values never erase stored ones; a gender of 0 counts as absent.
        boolean update = false;
        if (StringUtils.isNotBlank(userDetail.getName())
                && !Objects.equals(userDetail.getName(), weworkUser.getName())) {
            weworkUser.setName(userDetail.getName());
            update = true;
        }
        if (userDetail.getGender() != null && userDetail.getGender() != 0
                && !Objects.equals(userDetail.getGender(), weworkUser.getGender())) {
            weworkUser.setGender(userDetail.getGender());
            update = true;
        }
        if (StringUtils.isNotBlank(userDetail.getMobile()) &&
                !Objects.equals(userDetail.getMobile(), weworkUser.getMobile())) {
            weworkUser.setMobile(userDetail.getMobile());
            update = true;
        }
        if (StringUtils.isNotBlank(userDetail.getAvatar())
                && !Objects.equals(userDetail.getAvatar(), weworkUser.getAvatar())) {
            weworkUser.setAvatar(userDetail.getAvatar());
            update = true;
        }
        if (StringUtils.isNotBlank(userDetail.getQrCode())
                && !Objects.equals(userDetail.getQrCode(), weworkUser.getQrCode())) {
            weworkUser.setQrCode(userDetail.getQrCode());
            update = true;
        }

        if (StringUtils.isNotBlank(userDetail.getQrCode())) {
            // 提取vcode
            String vcode = getVCode(userDetail.getQrCode());
            if (StringUtils.isNotBlank(vcode) && !Objects.equals(vcode, weworkUser.getVcode())) {
                weworkUser.setVcode(vcode);
                update = true;
            }

            result = true;
        }

        if (StringUtils.isNotBlank(userDetail.getEmail())
                && !Objects.equals(userDetail.getEmail(), weworkUser.getEmail())) {
            weworkUser.setEmail(userDetail.getEmail());
            update = true;
        }
        if (StringUtils.isNotBlank(userDetail.getAddress())
                && !Objects.equals(userDetail.getAddress(), weworkUser.getAddress())) {
            weworkUser.setAddress(userDetail.getAddress());
            update = true;
        }

        if (update) {
            // A selective update writes only the record's non-null fields.
            weworkUserMapper.updateByPrimaryKeySelective(weworkUser);
            boolean isUpdateUser = false;
            boolean updateNameOrTel = false;

            // The linked platform user is matched by wework user id and corp; without one, the
            // WeworkUser update stands alone.
            User existUser = userMapper.selectUserByWeworkUserIdAndCorpId(weworkUser.getWeworkUserId(),
                    weworkUser.getCorpId());
            if (existUser == null) {
                log.warn("exist user is null, weworkUserId: {}", weworkUser.getWeworkUserId());
                return result;
            }

            // Name, mobile and avatar are copied from the WeworkUser when blank or different. Only
            // a name or mobile change triggers afterModScrmUser, and the full-row update runs only
            // if something changed.
            if (StringUtils.isBlank(existUser.getName()) || !existUser.getName().equals(weworkUser.getName())) {
                existUser.setName(weworkUser.getName());
                updateNameOrTel = true;
                isUpdateUser = true;
            }
            if (StringUtils.isBlank(existUser.getMobile())
                    || !existUser.getMobile().equals(weworkUser.getMobile())) {
                existUser.setMobile(weworkUser.getMobile());
                updateNameOrTel = true;
                isUpdateUser = true;
            }
            if (StringUtils.isBlank(existUser.getAvatar()) || !existUser.getAvatar().equals(weworkUser.getAvatar())) {
                existUser.setAvatar(weworkUser.getAvatar());
                isUpdateUser = true;
            }
            if (isUpdateUser) {
                userMapper.updateByPrimaryKey(existUser);
            }
            if (updateNameOrTel) {
                scrmNetSchoolService.afterModScrmUser(existUser);
            }
        }
        return result;
    }

    private String getVCode(String qrCode) {
        if (StringUtils.isBlank(qrCode)) {
            return null;
        }
        // Captures the run of lowercase letters and digits after the first vcode=, so
        // ...?vcode=ab12&x=1 gives ab12; no match returns null.
        Pattern regex = Pattern.compile("vcode=([a-z0-9]+)");
        Matcher matcher = regex.matcher(qrCode);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    private String getShortUrl(String corpId, String shortUrlId, OAuthPageDto params) {
        // These checks throw IllegalArgumentException; type can still be null when the
        // five-argument wrapUrl is called with a null type.
        Preconditions.checkArgument(params != null, "params is null");
        Preconditions.checkArgument(params.getType() != null, "type is null");
        Preconditions.checkArgument(StringUtils.isNoneBlank(params.getUrl()), "url is empty");

        // A null agent id makes buildOAuthUrl request the user-info scope with no agentid.
        String oauthUrl = buildOAuthUrl(corpId, null, params);
        log.info("build oauth url, originUrl: {}, oauthUrl: {}", params.getUrl(), oauthUrl);

        //短链接入表
        String shortUrl = idGen.getNum();
        if (StringUtils.isNotBlank(shortUrlId)) {
            OauthShortUrl exist = oauthShortUrlMapper.getByShortUrl(shortUrlId);
            if (exist == null) {
                shortUrl = shortUrlId;
            } else {
                log.warn("短链接已存在:{}", shortUrlId);
            }
        }
        // Records the corp, type, original URL and full OAuth URL under the chosen short code.
        shortUrlService.recordShortUrl(corpId, params.getType(), params.getUrl(), oauthUrl, shortUrl);
        String url = MessageFormat.format(oauthShortUrl, shortUrl);
        log.info("generate shortUrl: {}", url);

        return url;
    }

    private String buildOAuthUrl(String corpId, Integer agentId, OAuthPageDto params) {
        // The whole callback address, with its ?v= part, is URL-encoded so it is carried as a
        // single redirect_uri value; if encoding fails the raw address is used.
        String redirectUrl = callbackUrl + "?v=" + params.encrypt();

        try {
            redirectUrl = URLEncoder.encode(redirectUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("unsupported encoding", e);
        }

        StringBuilder sb = new StringBuilder(128);
        sb.append(authorizeUrl).append("?response_type=code&appid=")
                .append(corpId).append("&redirect_uri=").append(redirectUrl);

        // Without an agent id, as from wrapUrl, the user-info scope is requested; with one, as
        // from getOAuthUrl, the private-info scope plus agentid.
        if (agentId == null) {
            sb.append("&scope=").append(WxOAuthScope.SNSAPI_USERINFO.getValue());
        } else {
            sb.append("&scope=").append(WxOAuthScope.SNSAPI_PRIVATEINFO.getValue()).append("&agentid=").append(agentId);
        }

        // The corp id is echoed back as state, although callback resolves the corp from the bizId
        // in v.
        sb.append("&state=").append(corpId)
                .append("#wechat_redirect");

        return sb.toString();
    }

    private void cacheUser(HttpServletRequest request, HttpServletResponse response, Long bizId, String corpId,
                           Userinfo userinfo) {
        log.info("cache corpId:{}, userinfo:{}", corpId, userinfo);

        String userId = userinfo.getUserId();
        String openId = userinfo.getOpenId();

        //Cookie值
        String token = UUID.randomUUID().toString().replace("-", "");

        SnsUserDto dto = new SnsUserDto();
        dto.setType(1);
        dto.setBusinessCustomerId(bizId);
        dto.setAppId(corpId);
        dto.setOpenId(openId);
        dto.setUserId(userId);
        dto.setDeviceId(userinfo.getDeviceId());
        dto.setExternalUserId(userinfo.getExternalUserId());
        // 如果用户以客户的身份接入，则拿到的是oauth用户的外部联系人id和openid
        if (StringUtils.isNotBlank(userinfo.getExternalUserId())) {
            WeworkContact contact = weworkContactMapper.queryWeworkContact(bizId, corpId, userinfo.getExternalUserId());
            if (contact != null) {
                dto.setNickname(contact.getName());
                dto.setHeadImgUrl(contact.getAvatar());
                dto.setSex(contact.getGender());
            }
        } else if (StringUtils.isNotBlank(userId)) {
            //如果为成员，取出数据库中的成员信息
            WeworkUser user = weworkUserMapper.queryWeworkUserInfo(corpId, userId);
            if(user!=null){
                dto.setNickname(user.getName());
                dto.setHeadImgUrl(user.getAvatar());
                dto.setSex(user.getGender());
            }
        }

        String data = JacksonUtil.obj2Str(dto);
        // The Redis entry and the cookie both last one hour.
        pageAuthRedisUtil.setSnsUser(token, data, Duration.ofSeconds(60 * 60));

        log.info("domain:{}", domain);
        DefaultCookieSerializer cookieSerializer = new DefaultCookieSerializer();
        cookieSerializer.setCookieName("SNS_USERINFO_TOKEN");
        cookieSerializer.setCookieMaxAge(60 * 60);      //一小时
        cookieSerializer.setCookiePath("/");
        cookieSerializer.setDomainName(domain);
        cookieSerializer.setUseHttpOnlyCookie(true);
        // Base64 encoding of the cookie value is why user() decodes the token before the Redis
        // lookup.
        cookieSerializer.setUseBase64Encoding(true);
        CookieSerializer.CookieValue cookieValue = new CookieSerializer.CookieValue(request, response,
                token);
        cookieSerializer.writeCookieValue(cookieValue);
    }

    @Override
    public SnsUserDto user(String token) {
        log.info("query sns userinfo");
        if (StringUtils.isBlank(token)) {
            return null;
        }

        try {
            // The cookie value arrives Base64-encoded; if decoding fails, the token is used as
            // received.
            byte[] bytes = Base64.getDecoder().decode(token);
            token = new String(bytes);
        } catch (Exception e) {
            log.error("Decode token failed", e);
        }

        String data = pageAuthRedisUtil.getSnsUser(token);
        // A missing entry, or one holding the literal text null, yields null, as does a
        // deserialization failure below.
        if (StringUtils.isBlank(data) || "null".equals(data)) {
            return null;
        }

        SnsUserDto dto = null;
        try {
            dto = JacksonUtil.str2Obj(data, SnsUserDto.class);
        } catch (IOException e) {
            log.error("反序列化失败, data={}", data, e);
        }

        return dto;
    }

    /**
     * 获取授权链接
     */
    @Override
    public String getOAuthUrl(String redirectUrl) {
        // Corp and bizId come from the current login user; the customized agent id switches
        // buildOAuthUrl to the private-info scope.
        CurrentUserInfo user = LoginUtils.getCurrentUser();
        String corpId = user.getCorpId();
        Long bizId = user.getBizId();
        Integer agentId = customizedTokenService.getAgentId(corpId);

        OAuthPageDto params = new OAuthPageDto();
        // A blank redirectUrl falls back to the configured default page.
        if (StringUtils.isNotBlank(redirectUrl)) {
            params.setUrl(redirectUrl);
        } else {
            params.setUrl(defaultUrl);
        }
        params.setBizId(bizId);

        return buildOAuthUrl(corpId, agentId, params);
    }

}
