package com.kuaike.scrm.dal.vip.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A member opened as a hosted account.
 */
@Data
@Table(name = "vip_wework_authorize_account")
public class VipWeworkAuthorizeAccount {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String corpId;
    private String weworkUserNum;
    private Integer isDeleted;
}
