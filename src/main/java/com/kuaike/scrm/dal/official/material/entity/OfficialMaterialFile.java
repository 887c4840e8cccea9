/*
 * Row of official_material_file. OfficialMaterialFileMapper looks rows up by urlMd5 and by
 * sha1Str, and the material list queries filter on fileFormat by matching material urls against
 * the url column here.
 */
package com.kuaike.scrm.dal.official.material.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 素材文件: a file uploaded to storage, found by the MD5 of its URL
 */
@Data
@Table(name = "official_material_file")
public class OfficialMaterialFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String url;

    /**
     * Key for getByUrlMd5 and getListByUrlMd5.
     */
    private String urlMd5;

    /**
     * Compared with the formats filter of queryMaterialList and countList.
     */
    private String fileFormat;

    private Date createTime;

    private Date updateTime;

    /**
     * An Integer, so values above 2147483647 do not fit.
     */
    private Integer fileSize;

    private String url2;

    private String url2Md5;

    private String url3;

    private String url3Md5;

    /**
     * Key for getBySha1Str.
     */
    private String sha1Str;

    private Long duration;
}
