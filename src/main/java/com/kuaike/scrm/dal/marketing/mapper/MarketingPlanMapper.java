/*
 * Mapper for marketing_plan adding a read of all of one corp's plans.
 */
package com.kuaike.scrm.dal.marketing.mapper;

import com.kuaike.scrm.dal.marketing.entity.MarketingPlan;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MarketingPlanMapper extends Mapper<MarketingPlan> {

    /**
     * Unordered and unpaged; an empty list when the corp has no plans.
     */
    @Select("select * from marketing_plan where corp_id = #{corpId}")
    List<MarketingPlan> queryPlanByCorpId(@Param("corpId") String corpId);
}
