package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 授权给开放平台的公众号
 */
@Data
@Table(name = "official_account")
public class OfficialAccount {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String appId;

    /**
     * 0 取消授权, 1 已授权
     */
    private Integer authStatus;

    private String accessToken;

    private String refreshToken;

    private Date tokenExpireTime;

    private Date createTime;

    private Date updateTime;
}
