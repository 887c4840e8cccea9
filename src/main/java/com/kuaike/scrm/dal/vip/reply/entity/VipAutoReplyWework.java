/*
 * Maps one row of vip_auto_reply_wework. Lombok @Data generates accessors, equals, hashCode and
 * toString for all fields.
 */
package com.kuaike.scrm.dal.vip.reply.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A hosted account (its digit id) an auto-reply applies to.
 */
@Data
@Table(name = "vip_auto_reply_wework")
public class VipAutoReplyWework {

    /**
     * The database assigns the key on insert (IDENTITY), so a new record is saved with a null id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String num;
    private Long autoReplyId;
    private String weworkId;
    private Integer type;
    private Integer isDeleted;
    private Long createBy;
    private Long updateBy;
    private Date createTime;
    private Date updateTime;
}
