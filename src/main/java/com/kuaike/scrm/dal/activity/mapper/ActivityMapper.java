/*
 * Mapper for activity, the table of running instances. It finds the instances that a behaviour or
 * a due time-out advances, and it lists finished or expired ids for bulk deletion with batchDel.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.scrm.dal.activity.entity.Activity;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ActivityMapper extends Mapper<Activity> {

    /** The business's instances in progress that wait for this behaviour. */
    @Select("select * from activity where biz_id = #{bizId} and act_status = 1"
            + " and trigger_behaviors like concat('%,', #{confId}, ',%')")
    List<Activity> queryList(@Param("bizId") Long bizId, @Param("confId") Integer confId);

    /**
     * graphIds must not be empty, since an empty list renders an empty in ().
     */
    @Select("<script>select * from activity where object_id = #{objectId} and graph_id in <foreach collection='graphIds' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<Activity> queryByGraphAndObject(@Param("graphIds") Collection<Long> graphIds, @Param("objectId") String objectId);

    /** Instances in progress whose time-out condition is due. */
    @Select("select * from activity where act_status = 1 and time_trigger = 1 and time_out <= #{now}")
    List<Activity> queryTimeOutList(@Param("now") Date now);

    /**
     * Status 2 rows, with no business filter, so the list spans every business.
     */
    @Select("select id from activity where act_status = 2")
    List<Long> queryFinishedActivities();

    /**
     * Rows with a null expire_time never match the comparison.
     */
    @Select("select id from activity where expire_time < #{now}")
    List<Long> queryExpiredActivities(@Param("now") Date now);

    /**
     * Deletes all the ids in one statement; ids must not be empty.
     */
    @Delete("<script>delete from activity where id in <foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    int batchDel(@Param("ids") Collection<Long> ids);
}
