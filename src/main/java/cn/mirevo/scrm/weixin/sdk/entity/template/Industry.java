/*
 * Holds one industry as two strings that Jackson reads from the first_class and second_class JSON
 * keys, as nested in IndustryInfo.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 行业：主行业与副行业名称
 */
@Data
public class Industry implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("first_class")
    private String firstClass;

    @JsonProperty("second_class")
    private String secondClass;
}
