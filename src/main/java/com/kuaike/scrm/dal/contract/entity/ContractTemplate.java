/*
 * Maps a contract_template row: a bizId's templateId and templateName, its docUrl, templateType,
 * usedType, enabledStatus and isDeleted, with creator and updater ids.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 合同模板
 */
@Data
@Table(name = "contract_template")
public class ContractTemplate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String templateId;

    private String templateName;

    private String docUrl;

    /**
     * selectAbandonTemplateByBizId selects the rows where this is 2.
     */
    private Integer templateType;

    private Integer usedType;

    private Integer enabledStatus;

    /**
     * Every ContractTemplateMapper query keeps only rows where this is 0.
     */
    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
