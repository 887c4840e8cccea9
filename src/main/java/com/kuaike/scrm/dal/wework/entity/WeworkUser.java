package com.kuaike.scrm.dal.wework.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A member of a WeChat Work corp: number, name, user id and digit id.
 */
@Data
@Table(name = "wework_user")
public class WeworkUser {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String corpId;
    private String num;
    private String name;
    private String weworkUserId;
    private String weworkDigitId;
    private Long bizId;
    /** The service's user this member is. */
    private Long userId;
    private String avatar;
    /** The member's state in WeChat Work (1: activated). */
    private Integer status;
    /** Set once the member authorised the private-info OAuth. */
    private String vcode;
    private String qrCode;
}
