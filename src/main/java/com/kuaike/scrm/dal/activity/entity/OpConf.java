/*
 * Row of op_conf: an op type with the context fields it needs.
 */
package com.kuaike.scrm.dal.activity.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 操作配置：操作依赖的上下文字段
 */
@Data
@Table(name = "op_conf")
public class OpConf {

    /**
     * Appears as confId in op_record and as opConfId in OpLog.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    private String contextFields;

    private Integer system;

    private String remark;
}
