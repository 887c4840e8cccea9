/*
 * Entity for dynamic_form_access_log, one visit to a dynamic form: it ties the form's num and the
 * share's num to the visitor's openId, contactId, uniqId, nickname, avatar and customer num, with
 * an integer submit value and create and update times.
 */
package com.kuaike.scrm.dal.dynamicForm.entity;

import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

/**
 * 动态表单访问记录
 */
@Data
@Table(name = "dynamic_form_access_log")
public class DynamicFormAccessLog {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String num;

    private Long bizId;

    private String corpId;

    private String customerNum;

    private String dynamicFormNum;

    private String dynamicFormShareNum;

    private String openId;

    private String contactId;

    private String nickname;

    private String avatar;

    private String uniqId;

    private Integer submit;

    private Date createTime;

    private Date updateTime;
}
