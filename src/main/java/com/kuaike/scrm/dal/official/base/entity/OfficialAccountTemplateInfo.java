/*
 * Maps one row of official_account_template_info; OfficialAccountTemplateInfoMapper reads these
 * rows to turn an appId's publicTemplateCode into its templateId.
 */
package com.kuaike.scrm.dal.official.base.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号的公共模板编号与其私有模板id
 */
@Data
@Table(name = "official_account_template_info")
public class OfficialAccountTemplateInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String publicTemplateCode;

    /**
     * The mapper's upserts replace this value, with bizId and corpId, when they meet an existing
     * key.
     */
    private String templateId;
}
