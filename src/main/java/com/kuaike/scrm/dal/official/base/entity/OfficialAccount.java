/*
 * Entity for official_account, one authorized account within a business and corp: its profile
 * (appId, original id, nickname, alias, avatar, principal, QR code, signature), its service,
 * verification and capability codes, its authorization state and times, and the access and refresh
 * tokens with their expiry. Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.io.Serializable;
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
public class OfficialAccount implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable after recompiles that change no
     * fields.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * 所属组织, -1 未设置
     */
    private Long nodeId;

    private String appId;

    /**
     * 公众号原始id
     */
    private String userName;

    private String nickName;

    private String alias;

    private String headImg;

    private String principalName;

    private String qrcodeUrl;

    private String signature;

    /**
     * 0 订阅号, 1 由历史老帐号升级后的订阅号, 2 服务号
     */
    private Integer serviceType;

    /**
     * -1 未认证, 0 微信认证
     */
    private Integer verifyType;

    /**
     * 门店、扫一扫、支付、卡券、摇一摇开通情况的位组合
     */
    private Integer businessInfo;

    /**
     * 授权的权限集id, 形如 ",1,15,"
     */
    private String functionInfo;

    /**
     * 0 取消授权, 1 已授权
     */
    private Integer authStatus;

    private String accessToken;

    private String refreshToken;

    private Date tokenExpireTime;

    private Date authTime;

    private Date deauthTime;

    private Long creatorId;

    private Date createTime;

    private Date updateTime;
}
