/*
 * Maps a contract_company row owned by a bizId and corpId: its num, company name, address, account
 * and service phone, an openCorpId, isDeleted, and creator and updater ids.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 甲方公司
 */
@Data
@Table(name = "contract_company")
public class ContractCompany {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String corpId;

    private String companyName;

    private String companyAddress;

    private String corporateAccount;

    private String customerServiceTel;

    private String openCorpId;

    /**
     * Every ContractCompanyMapper query keeps only rows where this is 0.
     */
    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
