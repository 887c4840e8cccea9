/*
 * Reads per-fan token rows from official_account_fans_token, either one row for an account app id
 * and fan open id or every row whose token_expire_time lies in a time window; inserts and updates
 * come from the inherited generic Mapper.
 */
package com.kuaike.scrm.dal.official.fans.mapper;

import com.kuaike.scrm.dal.official.fans.entity.OfficialAccountFansToken;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountFansTokenMapper extends Mapper<OfficialAccountFansToken> {

    /**
     * limit 1 returns a single row even if the pair is stored more than once, and null when
     * nothing matches.
     */
    @Select("select * from official_account_fans_token where app_id = #{appId} and open_id = #{openId} limit 1")
    OfficialAccountFansToken selectByAppIdAndOpenId(@Param("appId") String appId, @Param("openId") String openId);

    /**
     * BETWEEN includes both ends, so a token expiring exactly at fromTime or toTime is returned.
     */
    @Select("select * from official_account_fans_token where token_expire_time between #{fromTime} and #{toTime}")
    List<OfficialAccountFansToken> selectByTokenExipireTimeRange(@Param("fromTime") Date fromTime, @Param("toTime") Date toTime);
}
