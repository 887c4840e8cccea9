/*
 * Returns a corp's self-built app access token together with the corp id, the app's agentId and
 * the time at which the token expires.
 */
package com.kuaike.scrm.common.service.dto.resp;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 企业自建应用的 access_token
 */
@Data
public class ScrmApprovalTokenResp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String corpId;

    private String agentId;

    private String accessToken;

    private Date expireTime;
}
