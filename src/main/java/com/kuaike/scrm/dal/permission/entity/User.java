/*
 * Maps a user row: a system user of a business, tied to an organization node and to a weworkUserId
 * within a corp. UserMapper looks users up by id, num, node and weworkUserId.
 */
package com.kuaike.scrm.dal.permission.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 系统用户
 */
@Data
@Table(name = "user")
public class User {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * The field queryIdsByNodeIds matches against.
     */
    private Long nodeId;

    private String num;

    private String name;

    private String avatar;

    private String mobile;

    /**
     * 对应的企业微信成员id
     */
    private String weworkUserId;

    /**
     * 1 系统用户
     */
    private Integer isSystem;

    /**
     * 企业微信成员编号 (reminders go to it)
     */
    private String weworkUserNum;

    private Integer netSchoolUserId;

    private Date createTime;

    /** 1: an admin of the business. */
    private Integer isAdmin;
}
