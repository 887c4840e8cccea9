/*
 * Maps a system_setting row, which is a named string value for one business; SystemSettingMapper
 * reads the value by bizId and name.
 */
package com.kuaike.scrm.dal.system.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 商户系统设置: one value per business and parameter name
 */
@Data
@Table(name = "system_setting")
public class SystemSetting {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String name;

    private String value;

    private Date updateTime;
}
