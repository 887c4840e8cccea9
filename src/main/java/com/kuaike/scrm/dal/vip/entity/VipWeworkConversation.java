package com.kuaike.scrm.dal.vip.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A chat of a hosted account (conType 0: a person, 1: a group).
 */
@Data
@Table(name = "vip_wework_conversation")
public class VipWeworkConversation {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    /** The digit id of the account's corp. */
    private String corpId;
    private String weworkId;
    private String conId;
    private Integer conType;
    private Integer isDeleted;
}
