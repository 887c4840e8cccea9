/*
 * Stores and queries the per-friend rows of delete-friends tasks, keyed by task id and by the
 * robot account doing the deleting. Statuses are 0 not started, 1 ongoing, 2 success and 3 failed.
 * Load checks count rows in 0 and 1, or 0 to 2 within a time window, per robot. Due rows are
 * picked by status and expect_del_time and moved by id list, and results are written back per row
 * or found by request id. Grouped queries return k/v rows that KvRows turns into typed maps, where
 * keys with no rows are absent rather than zero.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.common.KvRows;
import com.kuaike.scrm.dal.vip.condition.DelFriendDetailQueryCondition;
import com.kuaike.scrm.dal.vip.dto.DelFriendStatisticCountDto;
import com.kuaike.scrm.dal.vip.entity.VipToolDelFriendDetail;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

/**
 * The friends of the delete-friends tasks (vip_tool_del_friend_detail).
 */
public interface VipToolDelFriendDetailMapper extends Mapper<VipToolDelFriendDetail> {

    /**
     * Spans every business and task of the account.
     */
    @Select("select count(*) from vip_tool_del_friend_detail where robot_wework_id = #{weworkId} and status in (0, 1)")
    int getNotStartAndOngoingRecordsByWeworkId(@Param("weworkId") String weworkId);

    /**
     * Issues one insertSelective per detail; null fields take column defaults.
     */
    default void batchInsertDetail(List<VipToolDelFriendDetail> details) {
        details.forEach(this::insertSelective);
    }

    /**
     * updateByPrimaryKey writes every column, so a null field here overwrites the stored value,
     * unlike a selective update.
     */
    default void batchUpdateDetail(List<VipToolDelFriendDetail> details) {
        details.forEach(this::updateByPrimaryKey);
    }

    /** Per account, the friends planned or deleted (not failed) in the time range. */
    @Select({"<script>select robot_wework_id as k, count(*) as v from vip_tool_del_friend_detail where biz_id = #{bizId}",
            "and status in (0, 1, 2) and expect_del_time between #{start} and #{end} and robot_wework_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) group by robot_wework_id</script>"})
    List<Map<String, Object>> queryAlreadyDelCount(@Param("ids") Collection<String> robotWeworkIds, @Param("bizId") Long bizId,
                                                   @Param("start") Date start, @Param("end") Date end);

    /**
     * Robots with no rows in the window are missing from the map, so read a missing key as zero.
     */
    default Map<String, Integer> getWeworkIdAndAlreadyDelCount(Collection<String> robotWeworkIds, Long bizId, Date start, Date end) {
        return KvRows.ints(queryAlreadyDelCount(robotWeworkIds, bizId, start, end));
    }

    /**
     * Returns the distinct ids of the tasks in which this account has any friend row.
     */
    @Select("select distinct task_id from vip_tool_del_friend_detail where biz_id = #{bizId} and robot_wework_id = #{weworkId}")
    Set<Long> getByBizIdAndWeworkQuery(@Param("bizId") Long bizId, @Param("weworkId") String weworkId);

    /**
     * count(x or null) counts the rows where x holds; for example, statuses 0, 0, 2, 3 give 2, 0,
     * 1, 1. Tasks with no detail rows do not appear.
     */
    @Select({"<script>select task_id, count(status = 0 or null) as not_start_count, count(status = 1 or null) as ongoing_count,",
            "count(status = 2 or null) as success_count, count(status = 3 or null) as fail_count",
            "from vip_tool_del_friend_detail where task_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) group by task_id</script>"})
    List<DelFriendStatisticCountDto> getStatisticCountByTaskIds(@Param("ids") Collection<Long> taskIds);

    @Select({"<script>select task_id as k, max(expect_del_time) as v from vip_tool_del_friend_detail",
            "where task_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) group by task_id</script>"})
    List<Map<String, Object>> queryTaskMaxExpectDelTime(@Param("ids") Collection<Long> taskIds);

    /**
     * Keyed by task id; a task without details has no entry.
     */
    default Map<Long, Date> getTaskMaxExpectDelTime(Collection<Long> taskIds) {
        return KvRows.dates(queryTaskMaxExpectDelTime(taskIds), Long.class);
    }

    /**
     * Fails only the rows still at 0, so ongoing and finished rows keep their state; returns how
     * many rows changed.
     */
    @Update({"update vip_tool_del_friend_detail set status = 3, fail_reason = #{reason}, update_by = #{userId}, update_time = now()",
            "where task_id = #{taskId} and status = 0"})
    int changeNotStartToFailByTaskId(@Param("taskId") Long taskId, @Param("reason") String reason, @Param("userId") Long userId);

    /**
     * offset and pageSize sit outside any if, so both must be set. Ordering by id after
     * expect_del_time keeps pages stable when times are equal.
     */
    @Select({"<script>select *", "from vip_tool_del_friend_detail where task_id = #{taskId}",
            "<if test=\"status != null\"> and status = #{status}</if>",
            "<if test=\"robotWeworkId != null\"> and robot_wework_id = #{robotWeworkId}</if>", "order by expect_del_time, id limit #{offset}, #{pageSize}</script>"})
    List<VipToolDelFriendDetail> getListByProcessCondition(DelFriendDetailQueryCondition condition);

    /**
     * Must apply the same filters as getListByProcessCondition for the totals to match.
     */
    @Select({"<script>select count(*)", "from vip_tool_del_friend_detail where task_id = #{taskId}",
            "<if test=\"status != null\"> and status = #{status}</if>",
            "<if test=\"robotWeworkId != null\"> and robot_wework_id = #{robotWeworkId}</if>", "</script>"})
    int getCountByProcessCondition(DelFriendDetailQueryCondition condition);

    /**
     * Returns due rows earliest first, from every business.
     */
    @Select("select * from vip_tool_del_friend_detail where status = #{status} and expect_del_time <= #{time} order by expect_del_time")
    List<VipToolDelFriendDetail> selectByStatusAndExpectDelTime(@Param("status") Integer status, @Param("time") Date time);

    /**
     * Changes every listed row whatever its current status; an empty list reaches in (null) and
     * changes nothing.
     */
    @Update({"<script>update vip_tool_del_friend_detail set status = #{status}, update_time = now() where id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    int updateStatusByIds(@Param("status") Integer status, @Param("ids") Collection<Long> ids);

    /**
     * Writes all four fields from the detail, nulls included, keyed by its id.
     */
    @Update({"update vip_tool_del_friend_detail set status = #{status}, fail_reason = #{failReason}, request_id = #{requestId},",
            "real_del_time = #{realDelTime}, update_time = now() where id = #{id}"})
    int updateDetailInfo(VipToolDelFriendDetail detail);

    /**
     * If several rows share the request id, which one returns is not fixed by any order.
     */
    @Select("select * from vip_tool_del_friend_detail where request_id = #{requestId} limit 1")
    VipToolDelFriendDetail queryByRequestId(@Param("requestId") String requestId);

    @Select("select * from vip_tool_del_friend_detail where status = #{status}")
    List<VipToolDelFriendDetail> getByStatus(@Param("status") Integer status);

    @Select("select * from vip_tool_del_friend_detail where num = #{num} limit 1")
    VipToolDelFriendDetail getByNum(@Param("num") String num);

    /**
     * Counts the status 0 and 1 rows per robot, leaving out the given task.
     */
    @Select({"<script>select robot_wework_id as k, count(*) as v from vip_tool_del_friend_detail where task_id != #{taskId}",
            "and status in (0, 1) and robot_wework_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) group by robot_wework_id</script>"})
    List<Map<String, Object>> queryNotCompletedCount(@Param("taskId") Long taskId, @Param("ids") Collection<String> robotWeworkIds);

    /**
     * Gives one task the pending load of the other tasks; robots with none are absent.
     */
    default Map<String, Integer> getNotStartAndOngoingCountExceptTaskId(Long taskId, Collection<String> robotWeworkIds) {
        return KvRows.ints(queryNotCompletedCount(taskId, robotWeworkIds));
    }

    @Select({"<script>select robot_wework_id as k, max(expect_del_time) as v from vip_tool_del_friend_detail",
            "where task_id = #{taskId} and robot_wework_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) group by robot_wework_id</script>"})
    List<Map<String, Object>> queryMaxExpectDelTime(@Param("taskId") Long taskId, @Param("ids") Collection<String> robotWeworkIds);

    /**
     * Returns the latest planned deletion per robot within the task; robots without rows in it are
     * absent.
     */
    default Map<String, Date> getMaxExpctDelTimeByTaskIdAndRobotWeworkId(Long taskId, Collection<String> robotWeworkIds) {
        return KvRows.dates(queryMaxExpectDelTime(taskId, robotWeworkIds), String.class);
    }

    @Select("select * from vip_tool_del_friend_detail where task_id = #{taskId} and status = #{status} order by id")
    List<VipToolDelFriendDetail> selectByTaskIdAndStatus(@Param("taskId") Long taskId, @Param("status") Integer status);
}
