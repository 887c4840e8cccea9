/*
 * Maps one row of wework_contact_tag, a tag a member put on a customer, scoped by business and
 * corp; the database fills the id on insert (IDENTITY).
 */
package com.kuaike.scrm.dal.weworkTag.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 员工给客户打的企业标签
 */
@Data
@Table(name = "wework_contact_tag")
public class WeworkContactTag {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String contactId;

    private String weworkUserId;

    private String tagId;

    private Date createTime;
}
