/*
 * Finds one share of a marketing radar.
 */
package com.kuaike.scrm.dal.radar.mapper;

import com.kuaike.scrm.dal.radar.entity.MarketingRadarShareDetail;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MarketingRadarShareDetailMapper extends Mapper<MarketingRadarShareDetail> {

    /**
     * Matches num within one business; returns null when absent, and one row if num repeats there.
     */
    @Select("select * from marketing_radar_share_detail where biz_id = #{bizId} and num = #{num} limit 1")
    MarketingRadarShareDetail queryShareByNum(@Param("bizId") Long bizId, @Param("num") String num);
}
