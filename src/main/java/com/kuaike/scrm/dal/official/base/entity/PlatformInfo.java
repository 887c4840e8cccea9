/*
 * Maps one row of platform_info for a third-party platform app: its verify ticket and two cached
 * credentials, the access token and the jsapi ticket, each paired with the time it stops being
 * valid.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 开放平台第三方应用：验证票据、component_access_token 与 jsapi_ticket
 */
@Data
@Table(name = "platform_info")
public class PlatformInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String verifyTicket;

    private String accessToken;

    private Date tokenExpireTime;

    private String jsapiTicket;

    private Date jsapiTicketExpireTime;

    private Date createTime;

    private Date updateTime;
}
