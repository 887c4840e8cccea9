/*
 * Stores one friend link between a member and an external contact; a removed link is marked with
 * isDeleted and deletedTime instead of being deleted.
 */
package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企微员工与客户的好友关系
 */
@Data
@Table(name = "wework_contact_relation")
public class WeworkContactRelation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String contactId;

    private String weworkUserId;

    private Integer isDeleted;

    private Date deletedTime;

    private Date createTime;

    private String num;

    /** The description the member gave the contact. */
    private String description;

    /**
     * Holds a comma-separated list, as the find_in_set lookup in WeworkContactMapper requires; one
     * number matches any entry of the list.
     */
    private String remarkMobiles;

    private Date addTime;
}
