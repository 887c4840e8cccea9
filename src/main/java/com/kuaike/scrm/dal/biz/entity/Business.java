/*
 * Maps the business table's name, corpId and createTime columns, with an id the database assigns
 * on insert; BusinessMapper offers only generic CRUD on it.
 */
package com.kuaike.scrm.dal.biz.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A business (tenant) and the WeWork corp it runs.
 */
@Data
@Table(name = "business")
public class Business {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String name;

    private String corpId;

    private Date createTime;
}
