package cn.mirevo.scrm.page.auth.service;

import com.kuaike.scrm.dal.marketing.entity.OauthShortUrl;

import javax.servlet.http.HttpServletRequest;

public interface ShortUrlService {

    /**
     * 通过短链从数据库获取原始url
     *
     * @param shortUrl
     * @return
     */
    String getOriginUrl(String shortUrl);

    /**
     * 通过短链从数据库获取授权页url
     *
     * @param shortUrl
     * @return
     */
    String getOauthPageUrl(String shortUrl);

    /**
     * 生成短链
     *
     * @param num
     * @return
     */
    String getShortUlr(String num);

    /**
     * 获取跳转url
     *
     * @param request
     * @param shortUrl
     * @return
     */
    String getRedirectUrl(HttpServletRequest request, String shortUrl);

    /**
     * 记录短链
     *
     * @param appId
     * @param type
     * @param originUrl
     * @param oauthUrl
     * @param shortUrl
     */
    void recordShortUrl(String appId, Integer type, String originUrl, String oauthUrl, String shortUrl);

    /**
     * 根据原URL获取短链
     *
     * @param originUrl 原URL
     * @return
     */
    OauthShortUrl getByOriginUrl(String originUrl);
}
