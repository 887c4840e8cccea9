/*
 * Mapper for activity_graph that adds one query: the business's graphs with status 1 that a
 * behaviour type can start at a given time. The query finds the type as ",id," inside the stored
 * trigger text, and a permanent graph skips the begin/end window, whose bounds are both inclusive.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.scrm.dal.activity.entity.ActivityGraph;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ActivityGraphMapper extends Mapper<ActivityGraph> {

    /** The business's graphs in progress at this time that this behaviour can start. */
    @Select("select * from activity_graph where biz_id = #{bizId} and graph_status = 1"
            + " and trigger_behaviors like concat('%,', #{confId}, ',%')"
            + " and (permanent = 1 or (begin_time <= #{now} and end_time >= #{now}))")
    List<ActivityGraph> queryList(@Param("bizId") Long bizId, @Param("confId") Integer confId, @Param("now") Date now);
}
