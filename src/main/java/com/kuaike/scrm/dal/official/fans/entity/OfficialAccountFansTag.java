/*
 * Link between a fan, referenced by its uniqueId, and one tag id. The fan list and audience
 * queries test these rows with exists subqueries, and saveAll inserts them with create_time set to
 * now().
 */
package com.kuaike.scrm.dal.official.fans.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 粉丝与企业微信标签的关系
 */
@Data
@Table(name = "official_account_fans_tag")
public class OfficialAccountFansTag {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * 粉丝的 uniqueId
     */
    private String officialAccountFansId;

    /**
     * 企业微信标签id
     */
    private String officialAccountTagId;

    private Long creatorId;

    private Date createTime;
}
