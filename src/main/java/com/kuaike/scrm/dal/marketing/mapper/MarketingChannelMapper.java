/*
 * Mapper for marketing_channel adding a read of all of one corp's channels.
 */
package com.kuaike.scrm.dal.marketing.mapper;

import com.kuaike.scrm.dal.marketing.entity.MarketingChannel;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface MarketingChannelMapper extends Mapper<MarketingChannel> {

    /**
     * No ordering or paging: the corp's channels come back in database order, an empty list if
     * none.
     */
    @Select("select * from marketing_channel where corp_id = #{corpId}")
    List<MarketingChannel> queryMarketingChannelByCorpId(@Param("corpId") String corpId);
}
