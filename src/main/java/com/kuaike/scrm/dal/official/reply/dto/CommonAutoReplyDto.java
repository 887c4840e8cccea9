/*
 * Result row of the auto-reply list queries: the reply columns plus appId, which comes from the
 * account link's official_account_id. A reply linked to two accounts therefore yields two of these
 * rows.
 */
package com.kuaike.scrm.dal.official.reply.dto;

import java.util.Date;

import lombok.Data;

/**
 * An auto-reply with the account it belongs to.
 */
@Data
public class CommonAutoReplyDto {

    private Long id;

    private Long bizId;

    private String corpId;

    private Integer relationType;

    private Integer replyType;

    private String message;

    private String appId;

    private Long createBy;

    private Long updateBy;

    private Date createTime;

    private Date updateTime;
}
