/*
 * One keyword value of a template message; NON_NULL drops a null color from the JSON, and the
 * all-args constructor takes value then color.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 模板消息参数值
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TemplateParam implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;

    private String color;
}
