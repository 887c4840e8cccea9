package cn.mirevo.scrm.page.auth.service;

/**
 * WeChat Work web OAuth of the members.
 */
public interface WeworkOauthService {

    /**
     * 获取授权链接
     * @param redirectUrl
     * @return
     */
    String getOAuthUrl(String redirectUrl);
}
