/*
 * Maps one keyword row of vip_auto_reply_word, tied to an auto-reply by autoReplyId. Lombok @Data
 * supplies accessors, equals, hashCode and toString.
 */
package com.kuaike.scrm.dal.vip.reply.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * The keyword of an auto-reply; type is a KeywordMatchType value.
 */
@Data
@Table(name = "vip_auto_reply_word")
public class VipAutoReplyWord {

    /**
     * IDENTITY generation: the id stays null on a new record and the database fills it in on
     * insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private Long nodeId;
    private String num;
    private Long autoReplyId;
    private String keyword;
    private Integer type;
    private Integer isDeleted;
    private Long createBy;
    private Long updateBy;
    private Date createTime;
    private Date updateTime;
}
