package com.kuaike.scrm.dal.wework.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信成员
 */
@Data
@Table(name = "wework_user")
public class WeworkUser {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String weworkUserId;

    private String name;

    private Integer gender;

    private String mobile;

    private String avatar;

    private String qrCode;

    private String vcode;

    private String email;

    private String address;
}
