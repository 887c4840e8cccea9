/*
 * Entity for official_account_msg_template, one template per account (appId) keyed by templateId,
 * with title, primary and deputy industries and content, plus creator and updater ids and times.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 从微信拉取的公众号私有消息模板
 */
@Data
@Table(name = "official_account_msg_template")
public class OfficialAccountMsgTemplate {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String appId;

    private String templateId;

    private String title;

    private String primaryIndustry;

    private String deputyIndustry;

    private String content;

    private Long createBy;

    private Date createTime;

    private Long updateBy;

    private Date updateTime;
}
