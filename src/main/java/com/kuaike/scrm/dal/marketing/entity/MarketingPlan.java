/*
 * Entity for marketing_plan within a business and corp, with num, name, an integer type and a
 * background image string; Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.marketing.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 营销活码计划
 */
@Data
@Table(name = "marketing_plan")
public class MarketingPlan {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String num;

    private String name;

    private Integer type;

    private String bgImg;
}
