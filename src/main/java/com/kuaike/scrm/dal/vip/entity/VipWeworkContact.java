/*
 * Maps vip_wework_contact: a contact (contactId) of the hosted account weworkId within a business
 * and corp, with its nickname, remark, real name, company, description, avatar and a deleted flag.
 */
package com.kuaike.scrm.dal.vip.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A contact of a hosted account.
 */
@Data
@Table(name = "vip_wework_contact")
public class VipWeworkContact {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String corpId;
    private String weworkId;
    private String contactId;
    private String nickname;
    private String remark;
    private String avatar;
    private String realName;
    private String corpName;
    private String description;
    private Integer isDeleted;
}
