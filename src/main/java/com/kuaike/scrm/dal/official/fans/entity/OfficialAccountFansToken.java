/*
 * Web authorization tokens of a fan, keyed by appId and openId, holding the access and refresh
 * token strings with the access token's expiry time.
 */
package com.kuaike.scrm.dal.official.fans.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 粉丝网页授权 token
 */
@Data
@Table(name = "official_account_fans_token")
public class OfficialAccountFansToken {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String openId;

    private String accessToken;

    private String refreshToken;

    private Date tokenExpireTime;

    private Date createTime;

    private Date updateTime;
}
