/*
 * Recipient details of a fan on one account, keyed by appId and openId: name, mobile, province,
 * city and street address, with creation and update times.
 */
package com.kuaike.scrm.dal.official.fans.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 粉丝收件信息
 */
@Data
@Table(name = "official_fans_extend")
public class OfficialFansExtend {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String openId;

    private String name;

    private String mobile;

    private String province;

    private String city;

    private String address;

    private Date createTime;

    private Date updateTime;
}
