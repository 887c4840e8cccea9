/*
 * Provides the industry catalogue keyed by code and matches an SDK Industry against it, either
 * checking one given code or finding the code whose classes match.
 */
package cn.mirevo.scrm.weixin.common.service;

import cn.mirevo.scrm.weixin.sdk.entity.template.Industry;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountIndustry;

import java.util.Map;

public interface TemplateIndustryService {

    /**
     * 返回行业信息
     */

    Map<String, OfficialAccountIndustry> getIndustryMap();

    /**
     * 是否为同一行业
     * @param industry 行业信息
     * @param code 指定的行业编码
     */
    boolean isSameIndustry(Industry industry, String code);

    /**
     * 返回行业code
     */
    String getIndustryCode(Industry industry);

}
