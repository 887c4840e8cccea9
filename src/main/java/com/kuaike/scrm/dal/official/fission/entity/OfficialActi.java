/*
 * Maps one fission activity row of official_acti; the mappers read it by id, by account and name,
 * by id list, or through the filters in OfficialActiMapper.QUERY_WHERE.
 */
package com.kuaike.scrm.dal.official.fission.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 裂变活动
 */
@Data
@Table(name = "official_acti")
public class OfficialActi {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String code;

    private String name;

    /**
     * 000, 001 or 002
     */
    private String template;

    private Date beginTime;

    private Date endTime;

    private String cover;

    /**
     * poster overlays as JSON
     */
    private String location;

    /**
     * the whole activity (ActivityDto) as JSON
     */
    private String content;

    /**
     * tag ids wrapped in commas: ",a,b"
     */
    private String tagIds;

    /**
     * In the list filter, stored values 0 and 4 are compared as they are, while any other value is
     * replaced by 1, 2 or 3 derived from beginTime and endTime.
     */
    private Integer status;

    private String processKey;

    /**
     * getById and the list queries keep rows with 0 here; queryByIds does not test it.
     */
    private Integer isDel;

    private Long creatorId;

    private Long modifierId;

    private Date createTime;

    private Date updateTime;
}
