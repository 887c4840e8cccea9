package cn.mirevo.scrm.weixin.token;

/**
 * Tokens of the open-platform component (third-party platform) app.
 */
public interface ComponentTokenService {

    /**
     * component_access_token, refreshed when expired
     */
    String getComponentAccessToken();

    /**
     * 第三方平台的 jsapi_ticket, refreshed when expired
     */
    String getComponentJsapiTicket();

    /**
     * 第三方平台 appId
     */
    String getWechatAppId();
}
