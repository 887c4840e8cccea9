package com.kuaike.scrm.dal.official.material.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 素材: text, image, voice, video or news (a root news and its sub-articles, linked by pid)
 */
@Data
@Table(name = "official_material")
public class OfficialMaterial {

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

    private Long creatorId;

    private Long modifierId;

    private String transcodeUrl;
}
