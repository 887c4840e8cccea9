/*
 * Maps one operation on a mass message; OfficialAccountMassMessageLogMapper reads these back per
 * message in id order.
 */
package com.kuaike.scrm.dal.official.massMsg.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群发消息操作日志
 */
@Data
@Table(name = "official_account_mass_message_log")
public class OfficialAccountMassMessageLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long massMessageId;

    private Date createTime;

    private Long operatorId;

    /**
     * When the operation happened, kept apart from createTime, when the row was written.
     */
    private Date operateTime;

    private String operateType;

    private Long bizId;
}
