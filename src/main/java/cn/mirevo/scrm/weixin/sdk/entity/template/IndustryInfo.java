/*
 * A WeChat answer that extends ErrorCode, so its error code and message can be checked, for
 * example by WeixinException.isSuccess, before the two nested Industry objects are read.
 */
package cn.mirevo.scrm.weixin.sdk.entity.template;

import cn.mirevo.scrm.weixin.sdk.entity.ErrorCode;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 获取设置的行业信息
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class IndustryInfo extends ErrorCode {

    private static final long serialVersionUID = 1L;

    @JsonProperty("primary_industry")
    private Industry primaryIndustry;

    @JsonProperty("secondary_industry")
    private Industry secondaryIndustry;
}
