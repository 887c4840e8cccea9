/*
 * Maps one send of a mass message to one account, found by appId together with the msgId the
 * platform returned, with the sent totals.
 */
package com.kuaike.scrm.dal.official.massMsg.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群发消息在一个公众号上的一次发送 (one WeChat msgId)
 */
@Data
@Table(name = "official_account_mass_message_detail")
public class OfficialAccountMassMessageDetail {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Several detail rows share one massMessageId; the detail mapper takes the lowest id for each
     * message as its first send.
     */
    private Long massMessageId;

    private String appId;

    private String msgId;

    private String sendStatus;

    private Date createTime;

    private Date updateTime;

    private String resultContent;

    private Integer totalCount;

    private Integer successCount;

    private Integer failCount;

    private Long bizId;

    private String corpId;
}
