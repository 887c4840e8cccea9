/*
 * Entity for dynamic_form within a business and corp, mapped by tk.mybatis through @Table; id
 * comes from the database identity column and Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.dynamicForm.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 动态表单
 */
@Data
@Table(name = "dynamic_form")
public class DynamicForm {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String corpId;

    private String num;

    private String name;
}
