/*
 * Maps vip_tool_del_friend_detail: one friend (contactWeworkId) that the hosted account
 * robotWeworkId is to delete for task taskId.
 */
package com.kuaike.scrm.dal.vip.entity;

import java.util.Date;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import lombok.Data;

/**
 * One friend a hosted account is to delete, when, and how it went.
 */
@Data
@Table(name = "vip_tool_del_friend_detail")
public class VipToolDelFriendDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String num;
    private Long bizId;
    private Long taskId;
    private String robotWeworkId;
    private String contactWeworkId;
    private String requestId;
    /**
     * 0 not started, 1 ongoing, 2 success, 3 failed, as the mapper's counts read them.
     */
    private Integer status;
    private String failReason;
    /**
     * The planned deletion time; due rows are picked by it.
     */
    private Date expectDelTime;
    private Date realDelTime;
    private Long createBy;
    private Date createTime;
    private Long updateBy;
    private Date updateTime;
}
