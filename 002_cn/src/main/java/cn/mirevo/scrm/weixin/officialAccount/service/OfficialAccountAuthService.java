/*
 * Declares the two steps of account authorization: building the auth link, then handling its
 * callback.
 */
package cn.mirevo.scrm.weixin.officialAccount.service;

public interface OfficialAccountAuthService {

    /**
     * 获取微信公众号授权链接
     */
    String getAuthUrl();


    /**
     * 公众号授权回调处理
     */
    boolean callback(String auth_code, String expire, int type);
}
