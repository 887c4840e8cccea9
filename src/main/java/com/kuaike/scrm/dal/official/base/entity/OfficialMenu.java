package com.kuaike.scrm.dal.official.base.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 公众号自定义菜单: the menu of an account as WeChat reports it (JSON), soft-deleted with isDelete
 */
@Data
@Table(name = "official_menu")
public class OfficialMenu {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String appId;

    private String menuContent;

    private Integer isDelete;

    private Long creatorId;

    private Long updateId;

    private Date createTime;

    private Date updateTime;
}
