/*
 * Pages through a corp's radar visits and writes fields back one row at a time.
 */
package com.kuaike.scrm.dal.radar.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.radar.entity.MarketingRadarAccessLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MarketingRadarAccessLogMapper extends Mapper<MarketingRadarAccessLog> {

    /**
     * Ascending id order keeps earlier pages stable while newer visits are added at the end;
     * pageDto must be supplied.
     */
    @Select("select * from marketing_radar_access_log where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<MarketingRadarAccessLog> radarAccessLogPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /** Writes back the customer numbers given to the rows. */
    default void batchUpdateCustomer(List<MarketingRadarAccessLog> list) {
        // Issues one update per element by primary key. Null fields are left unchanged, and an
        // empty list issues no statements.
        list.forEach(this::updateByPrimaryKeySelective);
    }
}
