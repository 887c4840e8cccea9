/*
 * Asks for the access token of a corp's self-built app; the corp id is the only key.
 */
package com.kuaike.scrm.common.service.dto.req;

import java.io.Serializable;

import lombok.Data;

/**
 * 查询企业自建应用的 access_token
 */
@Data
public class ScrmApprovalTokenReq implements Serializable {

    private static final long serialVersionUID = 1L;

    private String corpId;
}
