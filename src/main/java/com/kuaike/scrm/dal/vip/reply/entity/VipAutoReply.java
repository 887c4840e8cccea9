package com.kuaike.scrm.dal.vip.reply.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * An auto-reply of hosted accounts: the question (request), the messages to send as JSON and their digest.
 */
@Data
@Table(name = "vip_auto_reply")
public class VipAutoReply {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private Long nodeId;
    private String num;
    private Integer relationType;
    private Integer replyType;
    private String request;
    private String message;
    private String digest;
    private Integer enabled;
    private Integer isDeleted;
    private Long createBy;
    private Long updateBy;
    private Date createTime;
    private Date updateTime;
}
