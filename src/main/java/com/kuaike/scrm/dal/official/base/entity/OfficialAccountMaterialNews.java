/*
 * Entity for official_account_material_news, one article tied to its material row by
 * officialAccountMaterialId, with an integer num, its url and creation time.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号图文素材的一篇文章 (its WeChat url)
 */
@Data
@Table(name = "official_account_material_news")
public class OfficialAccountMaterialNews {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long officialAccountMaterialId;

    private Integer num;

    private String url;

    private Date createTime;
}
