package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A hosted account as its device reports it: digit id, corp digit id, profile, and the member it belongs to.
 */
@Data
@Table(name = "vip_wework_account")
public class VipWeworkAccount {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String corpId;
    private String weworkId;
    private String weworkUserNum;
    private String nickname;
    private String avatar;
    /** The service's user the account belongs to. */
    private Long userId;
    private Date loginTime;
}
