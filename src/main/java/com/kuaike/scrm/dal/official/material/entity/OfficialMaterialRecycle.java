package com.kuaike.scrm.dal.official.material.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.springframework.beans.BeanUtils;

/**
 * 素材回收站: a deleted material, kept with its id so messages that sent it still show it
 */
@Data
@Table(name = "official_material_recycle")
public class OfficialMaterialRecycle {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private Long nodeId;

    private Long groupId;

    /**
     * 图文: the parent news of a sub-article, 0 for a root
     */
    private Long pid;

    /**
     * position of a sub-article in its news
     */
    private Integer num;

    private String title;

    private String content;

    private String digest;

    private String author;

    private String cover;

    private String url;

    /**
     * bit mask of the platforms the material may be used on (PlateformType)
     */
    private Integer platformType;

    private Date createTime;

    private Date updateTime;

    private String mType;

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public OfficialMaterial toMaterial() {
        OfficialMaterial material = new OfficialMaterial();
        BeanUtils.copyProperties(this, material);
        return material;
    }

    private Long creatorId;

    private Long modifierId;

    private String transcodeUrl;
}
