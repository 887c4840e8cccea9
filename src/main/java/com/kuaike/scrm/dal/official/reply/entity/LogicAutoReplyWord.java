/*
 * Row of logic_auto_reply_word. A keyword reply can own several of these rows, each tied to the
 * reply by autoReplyId.
 */
package com.kuaike.scrm.dal.official.reply.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 关键词自动回复的关键词: the keyword, its match way (KeywordType) and the question it answers
 */
@Data
@Table(name = "logic_auto_reply_word")
public class LogicAutoReplyWord {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long autoReplyId;

    /**
     * Stored in column key_word and read back as keyword in KeywordAutoReplyDto.
     */
    private String keyWord;

    /** match way (KeywordType) */
    private Integer type;

    private String question;

    private Long bizId;

    private String corpId;

    /**
     * logicDeleteByAutoReplyId sets this to 1 for every word of a reply, and the keyword queries
     * keep only rows with 0.
     */
    private Integer isDeleted;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
