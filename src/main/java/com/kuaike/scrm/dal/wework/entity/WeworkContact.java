/*
 * Stores one external contact of a WeChat Work corp; the contact mapper looks contacts up by corp
 * id together with contact id.
 */
package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企微客户（外部联系人）
 */
@Data
@Table(name = "wework_contact")
public class WeworkContact {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String contactId;

    private String unionid;

    /**
     * Written back by batchUpdateCustomer and matched by selectCustomerNumHasBinded.
     */
    private String customerNum;

    private String name;

    private String avatar;

    private String corpName;

    private String corpFullName;

    private Integer type;

    private Integer gender;

    private String mobile;

    private Integer isDeleted;

    private Date createTime;

    /**
     * Set through setWeworkDigitId; queryContactIdByWeworkDigitId maps it back to contact_id.
     */
    private String weworkDigitId;
}
