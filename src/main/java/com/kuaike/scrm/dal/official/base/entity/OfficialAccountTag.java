/*
 * Maps one row of official_account_tag through @Table; Lombok's @Data generates the accessors, and
 * the database assigns id as an identity column.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号标签
 */
@Data
@Table(name = "official_account_tag")
public class OfficialAccountTag {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    /**
     * Holds the tag's name, which OfficialAccountTagMapper matches against tagNames and search
     * text.
     */
    private String description;

    private Long creatorId;

    private Date createTime;
}
