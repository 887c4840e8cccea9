package com.kuaike.scrm.dal.official.base.entity;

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
}
