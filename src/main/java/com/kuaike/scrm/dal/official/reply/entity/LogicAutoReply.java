/*
 * Row of logic_auto_reply, holding reply content that is shared by every account linked through
 * logic_auto_reply_official_account and, for keyword replies, by the rows of
 * logic_auto_reply_word.
 */
package com.kuaike.scrm.dal.official.reply.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 自动回复: what is sent (message, JSON of AutoReplyMsgListDto), of which relation and reply type
 */
@Data
@Table(name = "logic_auto_reply")
public class LogicAutoReply {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long nodeId;

    private Integer relationType;

    private Integer replyType;

    private String message;

    private Long bizId;

    private String corpId;

    /**
     * 0 while live; logicDeleteById sets it to 1, and every reply query keeps only rows with 0.
     */
    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
