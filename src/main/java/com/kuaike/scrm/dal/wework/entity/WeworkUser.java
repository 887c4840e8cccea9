/*
 * Stores a member of a WeChat Work corp. Most mapper lookups identify the member by num; some use
 * corp id together with the WeChat Work user id.
 */
package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企微员工
 */
@Data
@Table(name = "wework_user")
public class WeworkUser {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String num;

    private String weworkUserId;

    private String name;

    /**
     * Non-null for members that run on a device: queryVipUser keeps only these members, and
     * queryWeworkUserByDigitId finds members by this value.
     */
    private String weworkDigitId;

    private Integer gender;

    private String mobile;

    private String avatar;

    private String qrCode;

    private String vcode;

    private String email;

    private String address;

    private Date createTime;

    /** The service's user this member is. */
    private Long userId;

    /** The member's state in WeChat Work (1: activated). */
    private Integer status;
}
