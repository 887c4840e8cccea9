/*
 * Maps one row of wework_tag, linking a corp's tag id to its name; the id column is filled by the
 * database on insert.
 */
package com.kuaike.scrm.dal.weworkTag.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企业微信客户标签
 */
@Data
@Table(name = "wework_tag")
public class WeworkTag {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String corpId;

    private String tagId;

    private String name;
}
