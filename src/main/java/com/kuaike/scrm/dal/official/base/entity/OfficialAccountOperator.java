/*
 * Entity for official_account_operator, a user assigned to an account (appId) in a business and
 * corp, with an integer identity code, creator id and times; OfficialAccountOperatorCriteria
 * builds typed queries over it.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号的运营人员
 */
@Data
@Table(name = "official_account_operator")
public class OfficialAccountOperator {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private Long userId;

    /**
     * 见 UserIdentity: 运营者或客服
     */
    private Integer userIdentity;

    private Long bizId;

    private String corpId;

    private Long creatorId;

    private Date createTime;

    private Date updateTime;
}
