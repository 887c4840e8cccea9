/*
 * Entity for official_account_industry, mapped by tk.mybatis through @Table; Serializable with
 * serialVersionUID 1L so serialized copies stay compatible across recompiles.
 */
package com.kuaike.scrm.dal.official.base.entity;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 模板消息行业：行业代码与一级、二级行业名
 */
@Data
@Table(name = "official_account_industry")
public class OfficialAccountIndustry implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String code;

    private String firstIndustry;

    private String secondIndustry;
}
