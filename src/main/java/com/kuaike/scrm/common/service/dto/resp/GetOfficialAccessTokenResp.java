/*
 * Returns an official account's access token together with the appId of the third-party platform
 * that holds the account's authorisation.
 */
package com.kuaike.scrm.common.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

@Data
public class GetOfficialAccessTokenResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String accessToken;

    /**
     * 第三方平台appId
     */
    private String componentAppId;
}
