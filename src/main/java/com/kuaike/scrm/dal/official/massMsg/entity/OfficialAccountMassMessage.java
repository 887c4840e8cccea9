/*
 * Maps one mass message of official_account_mass_message: what material is sent, when, to which
 * accounts, and the overall and per-account outcome.
 */
package com.kuaike.scrm.dal.official.massMsg.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 群发消息
 */
@Data
@Table(name = "official_account_mass_message")
public class OfficialAccountMassMessage {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Date createTime;

    private Date updateTime;

    private String materialType;

    private String sendStatus;

    private String sendCondition;

    /**
     * Comma-wrapped app id list such as ",a,b,", which
     * OfficialAccountMassMessageMapper.updateFailApps appends to.
     */
    private String failApps;

    private Long materialId;

    private Long creatorId;

    private Long updatorId;

    /**
     * The list filter matches this with like '%,id,%', so each id needs a comma on both sides to
     * be found.
     */
    private String appIds;

    private Date sendTime;
}
