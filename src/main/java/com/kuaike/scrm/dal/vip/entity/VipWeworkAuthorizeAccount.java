package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A member opened as a hosted account.
 */
@Data
@Table(name = "vip_wework_authorize_account")
public class VipWeworkAuthorizeAccount {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String corpId;
    private String weworkUserNum;
    private Integer isDeleted;
    private String num;
    /** When the seats the account holds run out. */
    private Date endTime;
    /** 1 while the account's device is online. */
    private Integer online;
    private Long createBy;
    private Date createTime;
    private Long updateBy;
    private Date updateTime;
}
