/*
 * Maps an order_contract row linking one orderNo and customerNum of a bizId to a contract made
 * from a template: the paramMap text, the contractId, sign, view and download links, both sides'
 * sign statuses, signTime and status.
 */
package com.kuaike.scrm.dal.contract.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 订单合同
 */
@Data
@Table(name = "order_contract")
public class OrderContract {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String corpId;

    private String orderNo;

    private String customerNum;

    private String templateId;

    private String templateName;

    private String paramMap;

    private String orderDetailUrl;

    private String contractId;

    private String fddSignUrl;

    /**
     * Kept as a Date, while signTime below is a String.
     */
    private Date signUrlCreateTime;

    private String viewUrl;

    private String downloadUrl;

    private Integer corpSignStatus;

    private Integer personalSignStatus;

    private String signTime;

    private Integer status;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
