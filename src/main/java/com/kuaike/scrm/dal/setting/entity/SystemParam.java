package com.kuaike.scrm.dal.setting.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * A setting of one business: a named parameter and its value.
 */
@Data
@Table(name = "system_param")
public class SystemParam {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long bizId;
    private String paramName;
    private String paramValue;
}
