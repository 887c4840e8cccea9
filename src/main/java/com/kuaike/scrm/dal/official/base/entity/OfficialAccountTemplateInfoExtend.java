/*
 * Maps one row of official_account_template_info_extend. OfficialAccountTemplateInfoExtendMapper
 * can delete every row of an appId, insert a list of rows, and page an appId's rows filtered by
 * title text.
 */
package com.kuaike.scrm.dal.official.base.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 同步到本地的公众号私有模板
 */
@Data
@Table(name = "official_account_template_info_extend")
public class OfficialAccountTemplateInfoExtend {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String appId;

    private String templateId;

    private String title;

    private String content;

    private String example;

    private String primaryIndustry;

    private String deputyIndustry;
}
