package com.kuaike.scrm.common.service.dto.resp;

import java.io.Serializable;

import lombok.Data;

/**
 * The latest authorised official account of a business.
 */
@Data
public class GetLatestOfficialAppIdResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appId;

    /**
     * 第三方平台appId
     */
    private String componentAppId;

    private String nickname;

    private String headImg;
}
