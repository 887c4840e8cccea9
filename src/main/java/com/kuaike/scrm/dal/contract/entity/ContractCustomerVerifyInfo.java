/*
 * Maps a contract_customer_verify_info row holding a person's e-sign fddOpenId and customerId for
 * a bizId and corpId, with the verification transactionNo, verifyStatus and certStatus.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 个人客户的电子签帐号和实名认证
 */
@Data
@Table(name = "contract_customer_verify_info")
public class ContractCustomerVerifyInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * Together with bizId, this is the pair ContractCustomerVerifyInfoMapper looks a row up by.
     */
    private String fddOpenId;

    private String customerId;

    private String transactionNo;

    private Integer verifyStatus;

    private Integer certStatus;

    private Date createTime;

    private Date updateTime;
}
