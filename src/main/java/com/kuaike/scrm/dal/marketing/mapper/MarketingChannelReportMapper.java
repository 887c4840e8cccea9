/*
 * Mapper for marketing_channel_report adding a paged read per corp and a loop-based batch
 * write-back.
 */
package com.kuaike.scrm.dal.marketing.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.marketing.entity.MarketingChannelReport;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MarketingChannelReportMapper extends Mapper<MarketingChannelReport> {

    @Select("select * from marketing_channel_report where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<MarketingChannelReport> channelReportPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /** Writes back the customer numbers given to the rows. */
    default void batchUpdateCustomer(List<MarketingChannelReport> list) {
        // Issues one UPDATE per element by id, writing only non-null fields, so each element needs
        // its id set.
        list.forEach(this::updateByPrimaryKeySelective);
    }
}
