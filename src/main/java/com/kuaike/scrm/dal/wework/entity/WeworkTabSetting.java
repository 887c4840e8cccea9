/*
 * Stores one sidebar tab configured for a corp, with its name, position (tabSeq), type and status.
 */
package com.kuaike.scrm.dal.wework.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 企微侧边栏标签页
 */
@Data
@Table(name = "wework_tab_setting")
public class WeworkTabSetting {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String corpId;

    /**
     * querySetting finds a tab by corp and this name, so the name acts as the tab's key within a
     * corp.
     */
    private String tabName;

    private Integer tabSeq;

    private Integer tabType;

    private Integer status;

    private Long createBy;

    private Date createTime;
}
