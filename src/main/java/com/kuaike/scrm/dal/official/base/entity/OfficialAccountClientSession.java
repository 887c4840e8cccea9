package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 粉丝会话: the 48-hour window after a fan last wrote, in which the account may send custom messages
 */
@Data
@Table(name = "official_account_client_session")
public class OfficialAccountClientSession {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String openId;

    private Integer status;

    private Date latestTime;

    private Date expireTime;

    private Date createTime;

    private Date updateTime;
}
