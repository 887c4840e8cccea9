package com.kuaike.scrm.dal.official.fans.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号粉丝
 */
@Data
@Table(name = "official_account_fans")
public class OfficialAccountFans {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String openId;

    private String unionId;

    private String uniqueId;

    private String customerNum;

    private String nickname;

    private Date createTime;
}
