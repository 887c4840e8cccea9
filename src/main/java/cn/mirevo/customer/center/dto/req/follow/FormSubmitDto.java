/*
 * One submitted form field as a key and its value, both strings.
 */
package cn.mirevo.customer.center.dto.req.follow;

import lombok.Data;

/**
 * 表单提交的一个字段
 */
@Data
public class FormSubmitDto {

    private String key;

    private String value;
}
