/*
 * Entity for official_account_material_file holding, per account, a file's mediaId or url with
 * urlMd5, mType and creation time.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 素材文件在一个公众号上的微信素材 (media id or image url), by type
 */
@Data
@Table(name = "official_account_material_file")
public class OfficialAccountMaterialFile {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String urlMd5;

    private String mediaId;

    private String url;

    private Date createTime;

    private String mType;

    /**
     * Explicit getmType and setmType are the names JavaBeans introspection maps to property mType,
     * since a getMType getter would yield property MType.
     */
    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
}
