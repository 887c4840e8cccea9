/*
 * Entity for marketing_channel, linking a plan (planId) to a channel (channelId) within a business
 * and corp, with its own num; Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.marketing.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 营销计划下的渠道
 */
@Data
@Table(name = "marketing_channel")
public class MarketingChannel {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long planId;

    private Long channelId;

    private String num;
}
