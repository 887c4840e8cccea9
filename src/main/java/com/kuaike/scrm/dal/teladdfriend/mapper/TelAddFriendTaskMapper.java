/*
 * Lists add-friend tasks with per-task aggregates and resolves task nums to ids. vipList joins
 * each task's creator and detail rows, groups by task, and derives the member names and the
 * applied and added counts. listCount repeats its filters and counts distinct tasks.
 * queryIdByTaskNums wraps a raw key/value query into a typed map.
 */
package com.kuaike.scrm.dal.teladdfriend.mapper;

import com.kuaike.scrm.dal.common.KvRows;
import com.kuaike.scrm.dal.teladdfriend.dto.ListReqDto;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTask;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import tk.mybatis.mapper.common.Mapper;

/**
 * The add-friend tasks (tel_add_friend_task).
 */
public interface TelAddFriendTaskMapper extends Mapper<TelAddFriendTask> {

    /**
     * count(x or null) counts only the rows where x is true, because false or null yields null.
     * For example, detail statuses 0, 1, 2, 2, 3 give count_str "4,2". When weworkUserNums is set,
     * the where clause drops other members' details, so names and counts cover only those members,
     * and tasks without a matching detail disappear.
     */
    @Select({"<script>select t.*, u.name as create_name, group_concat(distinct d.wework_user_name) as wework_user_names,",
            "concat(count(d.status in (1, 2, 3, 4) or null), ',', count(d.status = 2 or null)) as count_str",
            "from tel_add_friend_task t left join user u on u.id = t.create_by",
            "left join tel_add_friend_task_detail d on d.task_num = t.num",
            "<where> t.corp_id = #{corpId} and t.task_type = #{taskType} and t.is_visible = 1",
            "and t.create_by in (null<foreach collection=\"manageUserIds\" item=\"i\">, #{i}</foreach>)",
            "<if test=\"createBy != null\"> and t.create_by = #{createBy}</if>",
            "<if test=\"query != null and query != ''\"> and t.task_name like concat('%', #{query}, '%')</if>",
            "<if test=\"addType != null\"> and t.add_type = #{addType}</if>",
            "<if test=\"beginCreateTime != null\"> and t.create_time &gt;= #{beginCreateTime}</if>",
            "<if test=\"endCreateTime != null\"> and t.create_time &lt;= #{endCreateTime}</if>",
            "<if test=\"weworkUserNums != null and weworkUserNums.size() > 0\"> and d.wework_user_num in (null<foreach collection=\"weworkUserNums\" item=\"n\">, #{n}</foreach>)</if>",
            "</where>",
            "group by t.id order by t.create_time desc, t.id desc",
            "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>"})
    List<TelAddFriendTask> vipList(ListReqDto req);

    /**
     * Counts distinct ids because the detail join repeats each task once per detail row; the
     * filters must match vipList.
     */
    @Select({"<script>select count(distinct t.id)", "from tel_add_friend_task t left join user u on u.id = t.create_by",
            "left join tel_add_friend_task_detail d on d.task_num = t.num",
            "<where> t.corp_id = #{corpId} and t.task_type = #{taskType} and t.is_visible = 1",
            "and t.create_by in (null<foreach collection=\"manageUserIds\" item=\"i\">, #{i}</foreach>)",
            "<if test=\"createBy != null\"> and t.create_by = #{createBy}</if>",
            "<if test=\"query != null and query != ''\"> and t.task_name like concat('%', #{query}, '%')</if>",
            "<if test=\"addType != null\"> and t.add_type = #{addType}</if>",
            "<if test=\"beginCreateTime != null\"> and t.create_time &gt;= #{beginCreateTime}</if>",
            "<if test=\"endCreateTime != null\"> and t.create_time &lt;= #{endCreateTime}</if>",
            "<if test=\"weworkUserNums != null and weworkUserNums.size() > 0\"> and d.wework_user_num in (null<foreach collection=\"weworkUserNums\" item=\"n\">, #{n}</foreach>)</if>",
            "</where>", "</script>"})
    Integer listCount(ListReqDto req);

    /**
     * Returns null when no task has the num.
     */
    @Select("select * from tel_add_friend_task where num = #{num} limit 1")
    TelAddFriendTask selectByNum(@Param("num") String num);

    /**
     * Rows are keyed k = num and v = id for KvRows; an empty collection becomes in (null) and
     * returns no rows.
     */
    @Select({"<script>select num as k, id as v from tel_add_friend_task where num in (null<foreach collection=\"nums\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Map<String, Object>> queryIdRowsByTaskNums(@Param("nums") Collection<String> taskNums);

    default Map<String, Long> queryIdByTaskNums(Collection<String> taskNums) {
        Map<String, Long> map = new java.util.HashMap<>();
        // Turns each row's value into a Long. A num that appears twice keeps the last value put,
        // and an empty input yields an empty map.
        KvRows.strings(queryIdRowsByTaskNums(taskNums)).forEach((k, v) -> map.put(k, Long.valueOf(v)));
        return map;
    }
}
