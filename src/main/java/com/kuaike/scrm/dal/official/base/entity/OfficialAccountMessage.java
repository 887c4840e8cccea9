/*
 * Entity for official_account_message: each row ties a message to an account (appId) and fan
 * (openId), the user ids userId and fromUserId, a msgId and its servant session, with sendType and
 * syncStatus codes, msgType, content and timestamps.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号消息: one message between a fan and the account (fan, staff, system or mass send)
 */
@Data
@Table(name = "official_account_message")
public class OfficialAccountMessage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String openId;

    private Long userId;

    private Long fromUserId;

    private Long msgId;

    private Long servantSessionId;

    private Integer sendType;

    private Integer syncStatus;

    private String msgType;

    private String content;

    private Date createTime;

    private Date updateTime;
}
