/*
 * Maps a partner_info row: a business's partner gateway account, partnerId and partnerKey, for one
 * corp. PartnerInfoMapper finds it by partnerId or by bizId.
 */
package com.kuaike.scrm.dal.sms.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户在合作方网关的帐号
 */
@Data
@Table(name = "partner_info")
public class PartnerInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String partnerId;

    private String partnerKey;

    private Date createTime;

    private Date updateTime;
}
