/*
 * Entity for dynamic_form_submit: one formKey and formValue pair, grouped by accessNum, which
 * DynamicFormSubmitMapper uses to fetch a submission's fields.
 */
package com.kuaike.scrm.dal.dynamicForm.entity;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 动态表单提交的字段
 */
@Data
@Table(name = "dynamic_form_submit")
public class DynamicFormSubmit {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private Long bizId;

    private String accessNum;

    private String formKey;

    private String formValue;
}
