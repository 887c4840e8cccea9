package com.kuaike.scrm.common.service;

import com.kuaike.scrm.common.service.dto.resp.GetLatestOfficialAppIdResp;
import com.kuaike.scrm.common.service.dto.resp.GetOfficialAccessTokenResp;
import com.kuaike.scrm.common.service.dto.resp.JsApiCofnigData;

/**
 * Official-account facts other modules need: a business's latest account, its access token, fan
 * openIds from OAuth codes and JS-SDK config signatures.
 */
public interface ScrmOfficialService {

    GetLatestOfficialAppIdResp getLatestOfficialAppIdByBizId(Long bizId);

    GetOfficialAccessTokenResp getOfficialAccessTokenByAppId(String appId);

    String getOpenIdByAppIdAndCode(String appId, String code);

    /**
     * 第三方平台appId
     */
    String getComponentId();

    /**
     * JS-SDK config signed with the component jsapi ticket.
     */
    JsApiCofnigData generateJsApiData(Long bizId, String url);

    /**
     * JS-SDK config signed with the account's own jsapi ticket.
     */
    JsApiCofnigData getOfficialConfigData(Long bizId, String url);
}
