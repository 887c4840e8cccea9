/*
 * Lists a corp's marketing radars.
 */
package com.kuaike.scrm.dal.radar.mapper;

import com.kuaike.scrm.dal.radar.entity.MarketingRadar;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MarketingRadarMapper extends Mapper<MarketingRadar> {

    /**
     * Returns every radar of the corp in no set order and without paging.
     */
    @Select("select * from marketing_radar where corp_id = #{corpId}")
    List<MarketingRadar> queryRadarList(@Param("corpId") String corpId);
}
