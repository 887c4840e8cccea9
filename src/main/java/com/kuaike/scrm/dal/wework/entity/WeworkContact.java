package com.kuaike.scrm.dal.wework.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信外部联系人（客户）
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

    private String name;

    private String avatar;

    private Integer gender;
}
