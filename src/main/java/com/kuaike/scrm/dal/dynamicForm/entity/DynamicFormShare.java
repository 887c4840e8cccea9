/*
 * Entity for dynamic_form_share: a share record with its own num, the sharing user's id and wework
 * user num, and its creation time; Lombok generates the accessors.
 */
package com.kuaike.scrm.dal.dynamicForm.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 动态表单分享记录
 */
@Data
@Table(name = "dynamic_form_share")
public class DynamicFormShare {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String weworkUserNum;

    private Long userId;

    private Date createTime;
}
