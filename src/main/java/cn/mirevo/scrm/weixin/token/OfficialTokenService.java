package cn.mirevo.scrm.weixin.token;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

/**
 * Access tokens of the official accounts authorised to the component.
 */
public interface OfficialTokenService {

    /**
     * 获取授权公众号的 access_token, refreshed through the component when near expiry
     */
    String getOfficialAccessToken(String appId);

    /**
     * 通过第三方平台刷新公众号的 access_token, and stores the new tokens on the account
     */
    String refreshAccessToken(OfficialAccount account);
}
