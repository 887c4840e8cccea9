/*
 * Maps the contract_company_signature row holding a business's seal image URL with creator and
 * updater; ContractCompanySignatureMapper reads it by bizId and writes it with insert ignore.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户的企业印章, 每个商户一个
 */
@Data
@Table(name = "contract_company_signature")
public class ContractCompanySignature {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String signatureImgUrl;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
