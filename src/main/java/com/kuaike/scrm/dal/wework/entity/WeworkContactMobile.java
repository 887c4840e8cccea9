/*
 * Stores a mobile number a member recorded for one external contact. A contact can have several
 * rows, which the mobile mapper counts and pages by contact.
 */
package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 员工给客户备注的手机号
 */
@Data
@Table(name = "wework_contact_mobile")
public class WeworkContactMobile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String contactId;

    private String weworkUserId;

    private String remarkMobile;

    private Date createTime;
}
