/*
 * Maps a contract_corp_verify_info row tracking, for a bizId and corpId, the company's e-sign
 * account (fddOpenId, customerId), the verification transactionNo, verifyUrl and statuses, the
 * auto-sign authorization status and the raw verifyInfo text.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户的企业实名认证和自动签授权
 */
@Data
@Table(name = "contract_corp_verify_info")
public class ContractCorpVerifyInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * ContractCorpVerifyInfoMapper.selectByClientCorpId finds a row by this column.
     */
    private String fddOpenId;

    private String customerId;

    private String transactionNo;

    private String verifyUrl;

    private Integer verifyStatus;

    private Integer certStatus;

    private Integer autoSignAuthorizeStatus;

    private String verifyInfo;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
