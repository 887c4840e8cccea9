/*
 * Entity for marketing_channel_report, one visit through a plan's channel: the visitor's appId,
 * openId, unionId, contactId, uniqId, nickname, head image, country, province, city and ip, and
 * the creation time. customerNum can be filled after insert through the mapper's selective update
 * by id.
 */
package com.kuaike.scrm.dal.marketing.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 营销渠道访问记录
 */
@Data
@Table(name = "marketing_channel_report")
public class MarketingChannelReport {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long planId;

    private Long channelId;

    private String customerNum;

    private String appId;

    private String openId;

    private String unionId;

    private String contactId;

    private String uniqId;

    private String nickName;

    private String headUrl;

    private String country;

    private String province;

    private String city;

    private String ip;

    private Date createTime;
}
