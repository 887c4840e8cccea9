/*
 * Turns an incoming request into a WoauthUserDto. Cookies give a visitor id and a Base64 token;
 * the decoded token keys a cached JSON sns user in Redis through PageAuthRedisUtil, whose fields
 * fill the user and settle its uniqId. buildVisitor then copies such a user, plus a referer, into
 * an EventVisitor. A missing token, an empty cache entry or bad JSON stops the fill early, and the
 * user is returned with only ip, cookie and uniqId set.
 */
package cn.mirevo.scrm.page.auth.utils;

import cn.mirevo.customer.center.dto.req.event.EventVisitor;
import cn.mirevo.customer.center.enums.VisitorType;
import cn.mirevo.scrm.page.auth.dto.SnsUserDto;
import cn.mirevo.scrm.page.auth.dto.WoauthUserDto;

import com.google.common.collect.Maps;
import com.kuaike.common.utils.JacksonUtil;
import com.kuaike.scrm.common.utils.IdGen;
import com.kuaike.scrm.common.utils.IpUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class WoauthParseUtil {

    private static final Logger log = LoggerFactory.getLogger(WoauthParseUtil.class);

    private static final String COOKIE_UNIQ_NAME = "SNS_UNIQ_ID";
    private static final String COOKIE_WOAUTH_NAME = "SNS_USERINFO_TOKEN";

    @Autowired
    private IdGen idGen;

    @Autowired
    private PageAuthRedisUtil pageAuthRedisUtil;

    public WoauthUserDto getWoauthInfo(HttpServletRequest request) {
        Cookie[] cookies = request.getCookies();

        // request.getCookies() may return null when no cookies are sent; handleCookies returns an
        // empty map then.
        Map<String, String> cookieValues = handleCookies(cookies);

        String snsUserToken = cookieValues.get(COOKIE_WOAUTH_NAME);
        WoauthUserDto user = new WoauthUserDto();
        user.setSnsUserInfoToken(snsUserToken);
        String ip = IpUtils.getIp(request);
        user.setIp(ip);

        user.setUniqId(cookieValues.get(COOKIE_UNIQ_NAME));
        // cookie keeps the raw SNS_UNIQ_ID value, while uniqId may be replaced below by a
        // generated id or by ids from the cached user.
        user.setCookie(cookieValues.get(COOKIE_UNIQ_NAME));
        if (StringUtils.isBlank(user.getUniqId())) {
            user.setUniqId(idGen.getNum());
        }

        if (snsUserToken == null) {
            return user;
        }

        // The token here is already Base64-decoded by handleCookies and serves as the Redis key.
        String data = pageAuthRedisUtil.getSnsUser(snsUserToken);
        if (StringUtils.isBlank(data)) {
            return user;
        }


        log.info("snsUserStr: {}", data);
        SnsUserDto snsUserDto;
        try {
            snsUserDto = JacksonUtil.str2Obj(data, SnsUserDto.class);
        } catch (IOException e) {
            log.error("deser json error: {}", data, e);
            return user;
        }

        user.setType(snsUserDto.getType());
        user.setBizId(snsUserDto.getBusinessCustomerId());
        user.setSex(snsUserDto.getSex());
        user.setAppId(snsUserDto.getAppId());
        user.setUniqueId(snsUserDto.getUniqueId());
        user.setCountry(snsUserDto.getCountry());
        user.setProvince(snsUserDto.getProvince());
        user.setCity(snsUserDto.getCity());
        // corpId is filled from appId as well.
        user.setCorpId(snsUserDto.getAppId());
        user.setDeviceId(snsUserDto.getDeviceId());
        user.setUserId(snsUserDto.getUserId());
        user.setOpenId(snsUserDto.getOpenId());
        user.setExternalUserId(snsUserDto.getExternalUserId());


        user.setName(snsUserDto.getNickname());
        user.setAvatar(snsUserDto.getHeadImgUrl());

        // For type 1, uniqId takes the first non-blank of openId, userId and deviceId; if all are
        // blank it keeps the cookie value or the generated id.
        if (user.getType() != null && user.getType() == 1) {
            if (StringUtils.isNotBlank(user.getOpenId())) {
                user.setUniqId(user.getOpenId());
            } else if (StringUtils.isNotBlank(user.getUserId())) {
                user.setUniqId(user.getUserId());
            } else if (StringUtils.isNotBlank(user.getDeviceId())) {
                user.setUniqId(user.getDeviceId());
            }
        } else {
            // For any other type, including null, uniqId becomes openId followed by uniqueId with
            // nulls read as empty. For example, openId "o1" and uniqueId "u9" give "o1u9"; if both
            // are null it becomes an empty string.
            String uniqueId = snsUserDto.getUniqueId();
            if (uniqueId == null) {
                uniqueId = "";
            }
            String openId = snsUserDto.getOpenId();
            if (openId == null) {
                openId = "";
            }
            user.setUniqId(openId + uniqueId);
        }
        return user;

    }

    public EventVisitor buildVisitor(WoauthUserDto woauthInfo, String referer) {
        EventVisitor visitor = new EventVisitor();
        visitor.setName(woauthInfo.getName());
        visitor.setAvatar(woauthInfo.getAvatar());
        visitor.setAppId(woauthInfo.getAppId());
        visitor.setContactId(woauthInfo.getExternalUserId());
        visitor.setCity(woauthInfo.getCity());
        visitor.setCountry(woauthInfo.getCountry());
        visitor.setProvince(woauthInfo.getProvince());
        visitor.setOpenId(woauthInfo.getOpenId());
        visitor.setUnionId(woauthInfo.getUniqueId());

        visitor.setCookie(woauthInfo.getCookie());
        visitor.setIp(woauthInfo.getIp());

        visitor.setUniqId(woauthInfo.getUniqId());
        visitor.setUserId(woauthInfo.getUserId());
        visitor.setRefer(referer);
        // Only types null, 0 and 1 are mapped; any other value leaves the visitor's type unset.
        if (woauthInfo.getType() == null) {
            visitor.setType(VisitorType.UNKNOWN.getValue());
        } else if (woauthInfo.getType() == 0) {
            visitor.setType(VisitorType.OFFICIAL.getValue());
        } else if (woauthInfo.getType() == 1) {
            visitor.setType(VisitorType.WEWORK.getValue());
        }
        return visitor;

    }


    /**
     * Keeps only the two known cookies, and if a name repeats, the later cookie wins. The token
     * value is Base64-decoded into UTF-8 text. A value that is not valid Base64 is logged and left
     * out, so getWoauthInfo treats it as no token.
     */
    private Map<String, String> handleCookies(Cookie... cookies) {
        Map<String, String> result = Maps.newHashMap();
        if (cookies == null) {
            return result;
        }
        for (Cookie cookie : cookies) {
            if (cookie.getName().equals(COOKIE_UNIQ_NAME)) {
                result.put(COOKIE_UNIQ_NAME, cookie.getValue());
            } else if (cookie.getName().equals(COOKIE_WOAUTH_NAME)) {
                String value = cookie.getValue();
                if (value != null) {
                    try {
                        result.put(COOKIE_WOAUTH_NAME, new String(Base64.getDecoder().decode(cookie.getValue()), StandardCharsets.UTF_8));
                    } catch (IllegalArgumentException e) {
                        log.warn("token cookie is not valid base64: {}", value);
                    }
                }
            }
        }
        return result;
    }

}
