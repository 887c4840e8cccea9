/*
 * Maps a row of the app table for tk.mybatis, with an identity id the database assigns on insert;
 * AppMapper.selectByCode reads one row by its code column.
 */
package com.kuaike.scrm.dal.app.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 应用
 */
@Data
@Table(name = "app")
public class App {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String code;

    private String name;

    private Integer isRelease;

    private Date createTime;

    private Date updateTime;
}
