/*
 * Links one auto-reply to one account, so a reply used on several accounts has one row per
 * account.
 */
package com.kuaike.scrm.dal.official.reply.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 自动回复所属公众号
 */
@Data
@Table(name = "logic_auto_reply_official_account")
public class LogicAutoReplyOfficialAccount {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * id of the logic_auto_reply row this link belongs to.
     */
    private Long autoReplyId;

    /** the account's appId */
    private String officialAccountId;

    private Long bizId;

    private String corpId;

    /**
     * logicDeleteByAutoReplyId sets this to 1 for every link of a reply, and the reply joins use
     * only links with 0.
     */
    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
