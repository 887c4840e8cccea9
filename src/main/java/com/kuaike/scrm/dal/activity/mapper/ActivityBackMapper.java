/*
 * Mapper for activity_back: the inherited CRUD plus lookups by object and graphs, a lookup by
 * source instance, and a bulk status change.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.scrm.dal.activity.entity.ActivityBack;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface ActivityBackMapper extends Mapper<ActivityBack> {

    /**
     * Callers must pass at least one graph id, since an empty collection renders an empty in ()
     * list.
     */
    @Select("<script>select * from activity_back where object_id = #{objectId} and graph_id in <foreach collection='graphIds' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<ActivityBack> queryList(@Param("graphIds") Collection<Long> graphIds, @Param("objectId") String objectId);

    /**
     * Returns null when the instance has no backup, and one unspecified id when it has several.
     */
    @Select("select id from activity_back where activity_id = #{activityId} limit 1")
    Long queryBackId(@Param("activityId") Long activityId);

    /** Status of the backups of these instances (by instance id). */
    @Update("<script>update activity_back set act_status = #{status}, update_time = now() where activity_id in <foreach collection='activityIds' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    int batchUpdateStatus(@Param("activityIds") Collection<Long> activityIds, @Param("status") int status);
}
