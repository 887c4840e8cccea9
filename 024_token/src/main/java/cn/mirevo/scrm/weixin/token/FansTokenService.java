package cn.mirevo.scrm.weixin.token;

import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsAccessToken;
import cn.mirevo.scrm.weixin.sdk.entity.sns.SnsUserinfo;

/**
 * Fan web-authorization tokens, keyed by appId plus openId. The plain methods use the account's
 * own appId and secret. The component methods act through the open-platform component app instead.
 * A refreshed access token is cached until shortly before it expires, and the refresh token is
 * kept so a missing cached token can be renewed.
 */
public interface FansTokenService {

    /**
     * 获取公众号方式网页授权URL
     *
     * @param appId       app id
     * @param redirectUri 跳转链接
     * @param scope       授权方式,snsapi_base或snsapi_userinfo
     * @param state       第三方自带参数
     * @return 网页授权URL
     */
    String getOAuthPageUrl(String appId, String redirectUri, String scope, String state);

    /**
     * 获取开放平台方式网页授权URL
     *
     * @param appId       app id
     * @param redirectUri 跳转链接
     * @param scope       授权方式,snsapi_base或snsapi_userinfo
     * @param state       第三方自带参数
     * @return 网页授权URL
     */
    String getComponentOAuthPageUrl(String appId, String redirectUri, String scope, String state);

    /**
     * 获取网页授权accessToken
     *
     * @param appId     app id
     * @param appSecret app secret
     * @param code      网页授权code
     * @return 网页授权相关token信息
     */
    SnsAccessToken getAccessToken(String appId,String appSecret, String code);

    /**
     * 获取缓存accesstoken
     *
     * @param appId  app id
     * @param openId 网页授权openId
     * @return 网页授权accessToken
     */
    String getCacheAccessToken(String appId, String openId);

    /**
     * 定时任务刷新即将过期的token
     */
    void refreshAccessToken();

    /**
     * 获取开放平台方式的网页授权accessToken
     *
     * @param appId app id
     * @param code  网页授权code
     * @return 网页授权相关token信息
     */
    SnsAccessToken getComponentAccessToken(String appId, String code);

    /**
     * 刷新token
     *
     * @param appId        app id
     * @param openId       粉丝在公众号内的唯一标识
     * @param refreshToken 刷新码
     * @return 网页授权相关token信息
     */
    SnsAccessToken refreshAccessToken(String appId, String openId, String refreshToken);

    /**
     * 获取用户基本信息（UnionID机制）
     *
     * @param accessToken     授权accessToken
     * @param openId          粉丝的openId
     * @return 用户信息
     */
    SnsUserinfo getUserInfo(String accessToken, String openId);
}
