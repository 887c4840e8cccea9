/*
 * Looks up the extra profile row in official_fans_extend for one fan, keyed by account app id and
 * open id; generic CRUD comes from the inherited Mapper.
 */
package com.kuaike.scrm.dal.official.fans.mapper;

import com.kuaike.scrm.dal.official.fans.entity.OfficialFansExtend;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialFansExtendMapper extends Mapper<OfficialFansExtend> {

    /**
     * limit 1 keeps the result to one row; null when the fan has no extended row.
     */
    @Select("select * from official_fans_extend where app_id = #{appId} and open_id = #{openId} limit 1")
    OfficialFansExtend getExtend(@Param("appId") String appId, @Param("openId") String openId);
}
