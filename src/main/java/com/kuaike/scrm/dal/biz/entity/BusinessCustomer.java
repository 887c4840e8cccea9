/*
 * Maps a business_customer row: num, name, corpId, the pkgIds string and an isDeleted marker;
 * BusinessCustomerMapper resolves its single-row lookups from corpId.
 */
package com.kuaike.scrm.dal.biz.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户：编号、企微 corpId 与开通的套餐
 */
@Data
@Table(name = "business_customer")
public class BusinessCustomer {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private String name;

    private String corpId;

    private String pkgIds;

    /**
     * getAllCorpIds and getExistBizId count a row as live only when this is 0.
     */
    private Integer isDeleted;

    private Date createTime;
}
