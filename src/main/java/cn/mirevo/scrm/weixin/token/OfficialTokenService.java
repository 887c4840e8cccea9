package cn.mirevo.scrm.weixin.token;

/**
 * Access tokens of the official accounts authorised to the component.
 */
public interface OfficialTokenService {

    /**
     * 获取授权公众号的 access_token, refreshed through the component when near expiry
     */
    String getOfficialAccessToken(String appId);
}
