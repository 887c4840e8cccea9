/*
 * Maps a row of app_bindings that pairs a bizId with an appCode and holds isOpen and a configJson
 * string; AppBindingsMapper.selectByBizIdAndAppCode finds a row by that pair.
 */
package com.kuaike.scrm.dal.app.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户开通的应用
 */
@Data
@Table(name = "app_bindings")
public class AppBindings {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String appCode;

    private Integer isOpen;

    private String configJson;

    private Date createTime;

    private Date updateTime;
}
