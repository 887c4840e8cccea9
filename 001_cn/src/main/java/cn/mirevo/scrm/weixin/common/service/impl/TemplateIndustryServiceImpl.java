/*
 * Serves the industry catalogue from OfficialAccountIndustryMapper and compares SDK Industry
 * values with it. getIndustryMap builds a code-keyed map of all rows; isSameIndustry looks up one
 * code and compares its first and second industry with the Industry's first and second class;
 * getIndustryCode runs isSameIndustry over the catalogue's codes until one matches.
 */
package cn.mirevo.scrm.weixin.common.service.impl;

import cn.mirevo.scrm.weixin.common.service.TemplateIndustryService;
import cn.mirevo.scrm.weixin.sdk.entity.template.Industry;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountIndustry;
import com.kuaike.scrm.dal.official.base.mapper.OfficialAccountIndustryMapper;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.annotation.Cacheable;
import org.springframework.stereotype.Service;

@Service
public class TemplateIndustryServiceImpl implements TemplateIndustryService {

    private static final Logger log = LoggerFactory.getLogger(TemplateIndustryServiceImpl.class);


    @Resource
    private OfficialAccountIndustryMapper industryMapper;



    /**
     * 返回行业信息
     */
    @Override
    @Cacheable(cacheNames = "officialAccount", key = "'industryInfo'")
    public Map<String, OfficialAccountIndustry> getIndustryMap() {
        // Spring caches the map in cache officialAccount under the fixed key industryInfo, so this
        // log and query run only on a cache miss.
        log.info("query all industry info");
        List<OfficialAccountIndustry> industries = industryMapper.selectAll();
        // Two rows with the same code make toMap throw IllegalStateException.
        return industries.stream().collect(Collectors.toMap(OfficialAccountIndustry::getCode, Function.identity()));
    }

    /**
     * 是否为同一行业
     *
     * @param industry   行业信息
     * @param industryId 指定的行业编码
     */
    @Override
    public boolean isSameIndustry(Industry industry, String industryId) {
        // A null industry or blank code never matches, and an unknown code returns false below.
        if (industry == null || StringUtils.isBlank(industryId)) {
            return false;
        }

        Map<String, OfficialAccountIndustry> industryMap = this.getIndustryMap();
        OfficialAccountIndustry expectIndustry = industryMap.get(industryId);
        if (expectIndustry == null) {
            return false;
        }
        // Both levels must match, ignoring case; a matching first level with a different second
        // level returns false.
        return expectIndustry.getFirstIndustry().equalsIgnoreCase(industry.getFirstClass()) && expectIndustry.getSecondIndustry().equalsIgnoreCase(industry.getSecondClass());
    }

    @Override
    public String getIndustryCode(Industry industry) {

        Map<String, OfficialAccountIndustry> industryMap = this.getIndustryMap();
        // Returns the first code in the map's iteration order whose entry matches, or null when
        // none matches, the map is empty or industry is null.
        for(String code:industryMap.keySet()){
            OfficialAccountIndustry existIndustry = industryMap.get(code);
            if(industry == null){
                return null;
            }
            if(this.isSameIndustry(industry,existIndustry.getCode())){
                return existIndustry.getCode();
            }
        }

        return null;
    }
}
