/*
 * Entity for official_account_material, linking one material (materialId) to one account (appId)
 * through its mediaId, with creation and update times; Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 素材在一个公众号上的微信素材 (media id)
 */
@Data
@Table(name = "official_account_material")
public class OfficialAccountMaterial {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long materialId;

    private String appId;

    private String mediaId;

    private Date createTime;

    private Date updateTime;
}
