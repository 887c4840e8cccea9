/*
 * Resolves stored short codes to destinations and inserts new mappings. The three lookups read the
 * same row by short code and return the original url, the authorize url, or one chosen by browser.
 * An unknown code falls back to the configured default page. getShortUlr only formats a code into
 * the short-link template without touching the database.
 */
package cn.mirevo.scrm.page.auth.service.impl;

import cn.mirevo.scrm.page.auth.service.ShortUrlService;

import com.kuaike.scrm.dal.marketing.entity.OauthShortUrl;
import com.kuaike.scrm.dal.marketing.mapper.OauthShortUrlMapper;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ShortUrlServiceImpl implements ShortUrlService {

    @Resource
    private OauthShortUrlMapper oauthShortUrlMapper;

    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.defaultUrl}")
    private String defaultUrl;

    @Value("${scrm.domain.protocol}${scrm.domain.scrm-manager}${oauth.shortUrl}")
    private String oauthShortUrl;

    @Override
    public String getOriginUrl(String shortUrl) {
        OauthShortUrl oauthShortUrl = oauthShortUrlMapper.getByShortUrl(shortUrl);
        if (oauthShortUrl == null) {
            return defaultUrl;
        }

        return oauthShortUrl.getOriginUrl();
    }

    @Override
    public String getOauthPageUrl(String shortUrl) {
        OauthShortUrl oauthShortUrl = oauthShortUrlMapper.getByShortUrl(shortUrl);
        if (oauthShortUrl == null) {
            return defaultUrl;
        }

        return oauthShortUrl.getOauthUrl();
    }

    @Override
    public String getShortUlr(String num) {
        // No row is checked or created here; the code is placed as argument {0} of the template.
        return MessageFormat.format(oauthShortUrl, num);
    }

    @Override
    public String getRedirectUrl(HttpServletRequest request, String shortUrl) {
        OauthShortUrl oauthShortUrl = oauthShortUrlMapper.getByShortUrl(shortUrl);
        if (oauthShortUrl == null) {
            return defaultUrl;
        }

        String redirectUrl = oauthShortUrl.getOriginUrl();
        // 在微信内访问时跳转授权页
        String userAgent = request.getHeader("User-Agent");
        // A missing or blank User-Agent keeps the original url.
        if (StringUtils.isNotBlank(userAgent)) {
            // Lower-casing makes the match case-insensitive, so an agent containing
            // MicroMessenger/8.0 is sent to the authorize page while other browsers go straight to
            // the original url.
            userAgent = userAgent.toLowerCase(Locale.getDefault());
            if (userAgent.contains("micromessenger")) {
                redirectUrl = oauthShortUrl.getOauthUrl();
            }
        }

        return redirectUrl;
    }

    @Override
    public void recordShortUrl(String appId, Integer type, String originUrl, String oauthUrl, String shortUrl) {
        OauthShortUrl oauthShortUrl = new OauthShortUrl();
        oauthShortUrl.setAppId(appId);
        oauthShortUrl.setType(type);
        oauthShortUrl.setOriginUrl(originUrl);
        oauthShortUrl.setOauthUrl(oauthUrl);
        oauthShortUrl.setShortUrl(shortUrl);
        // Both timestamps are set to the insert time.
        oauthShortUrl.setCreateTime(new Date());
        oauthShortUrl.setUpdateTime(new Date());
        oauthShortUrl.setIsDeleted(0);

        oauthShortUrlMapper.insertSelective(oauthShortUrl);
    }

    @Override
    public OauthShortUrl getByOriginUrl(String originUrl) {
        // Blank input returns null without querying.
        if (StringUtils.isBlank(originUrl)) {
            return null;
        }

        return oauthShortUrlMapper.queryShortUrlByOriginUrl(originUrl);
    }

}
