/*
 * Counts a fan's successful smart pushes within a time window; all other access to the record
 * table comes from the generic Mapper.
 */
package com.kuaike.scrm.dal.official.smartPush.mapper;

import com.kuaike.scrm.dal.official.smartPush.entity.OfficialWiseRecommendRecord;

import java.util.Date;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialWiseRecommendRecordMapper extends Mapper<OfficialWiseRecommendRecord> {

    /** Pushes the fan received (sent successfully) in the time span. */
    @Select("select count(*) from official_wise_recommend_record where app_id = #{appId} and open_id = #{openId}"
            + " and op_status = 1 and op_time between #{begin} and #{end}")
    int countByFansAndDate(@Param("appId") String appId, @Param("openId") String openId,
                           @Param("begin") Date begin, @Param("end") Date end);
}
