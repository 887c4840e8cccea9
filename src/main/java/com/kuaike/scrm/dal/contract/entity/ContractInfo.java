/*
 * Maps a contract_info row: one contract of a bizId with its contractId, templateId, document
 * title and parameterMap text, both signing parties' customer ids and sign statuses, overall
 * status, links, signTime and the business record it belongs to.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 电子合同
 */
@Data
@Table(name = "contract_info")
public class ContractInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * ContractInfoMapper matches this exactly, both as a list filter and in
     * selectByBizIdAndContractId.
     */
    private String contractId;

    private String templateId;

    private String originContractId;

    private Integer contractType;

    private String docTitle;

    private String parameterMap;

    private String corpCustomerId;

    private Integer corpSignStatus;

    private String personalCustomerId;

    private Integer personalSignStatus;

    private String customerName;

    private Integer status;

    private Integer isArchived;

    private String remark;

    private String transactionNo;

    /**
     * updateSignUrlById writes this together with transactionNo.
     */
    private String fddSignUrl;

    private String viewUrl;

    private String downloadUrl;

    /**
     * Unlike createTime and updateTime, signTime is kept as a String.
     */
    private String signTime;

    private Integer businessDataType;

    private Long businessDataId;

    private String businessDataNo;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
