/*
 * Holds the value of one approval form control: a text, a number or an amount, each carried as a
 * string.
 */
package com.kuaike.scrm.common.service.dto.oa;

import java.io.Serializable;

import lombok.Data;

/**
 * 审批表单控件的值
 */
@Data
public class Value implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    private String newNumber;

    private String newMoney;
}
