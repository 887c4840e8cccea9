/*
 * Maps a corp_approve_token row holding, for one bizId and corpId, the approval app's secret, an
 * accessToken with its expireTime, the callback token and aesKey, and the last error's code,
 * messages and time; CorpApproveTokenMapper reads it by bizId.
 */
package com.kuaike.scrm.dal.approval.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户企微审批应用：secret、access_token，以及回调的 token 与 EncodingAESKey
 */
@Data
@Table(name = "corp_approve_token")
public class CorpApproveToken {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String secret;

    private String accessToken;

    private Date expireTime;

    private String token;

    private String aesKey;

    private String errBizMsg;

    private Integer errCode;

    private Date errTime;

    private String errMsg;

    private Date createTime;

    private Date updateTime;
}
