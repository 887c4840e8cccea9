/*
 * Reads and updates delete-friend task rows: one lookup by num, a filtered page of tasks with a
 * matching count query, and two updates that stamp the updater and the time. The list and count
 * queries share one where clause, so a page and its total agree only while the two scripts stay
 * identical. tk.mybatis Mapper supplies the generic CRUD.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.condition.DelFriendTaskQueryCondition;
import com.kuaike.scrm.dal.vip.entity.VipToolDelFriendTask;
import java.util.List;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

/**
 * The delete-friends tasks (vip_tool_del_friend_task).
 */
public interface VipToolDelFriendTaskMapper extends Mapper<VipToolDelFriendTask> {

    @Select("select * from vip_tool_del_friend_task where num = #{num} limit 1")
    VipToolDelFriendTask getByNum(@Param("num") String num);

    /**
     * The leading null keeps each IN list valid when a collection is empty. With an empty userIds
     * the clause becomes create_by in (null), which matches no row, so the page is empty. An empty
     * taskIds skips that filter altogether. id desc orders rows that share a create_time, so pages
     * do not overlap. With offset 20 and pageSize 10, the MySQL limit returns rows 21 to 30.
     */
    @Select({"<script>select *", "from vip_tool_del_friend_task where biz_id = #{bizId} and create_by in (null<foreach collection=\"userIds\" item=\"u\">, #{u}</foreach>)",
            "<if test=\"taskIds != null and taskIds.size() > 0\"> and id in (null<foreach collection=\"taskIds\" item=\"t\">, #{t}</foreach>)</if>",
            "<if test=\"beginCreateTime != null\"> and create_time &gt;= #{beginCreateTime}</if>",
            "<if test=\"endCreateTime != null\"> and create_time &lt;= #{endCreateTime}</if>", "order by create_time desc, id desc limit #{offset}, #{pageSize}</script>"})
    List<VipToolDelFriendTask> queryListByCondition(DelFriendTaskQueryCondition condition);

    /**
     * Uses the same where clause as queryListByCondition without order or limit, so it counts
     * every matching row across all pages.
     */
    @Select({"<script>select count(*)", "from vip_tool_del_friend_task where biz_id = #{bizId} and create_by in (null<foreach collection=\"userIds\" item=\"u\">, #{u}</foreach>)",
            "<if test=\"taskIds != null and taskIds.size() > 0\"> and id in (null<foreach collection=\"taskIds\" item=\"t\">, #{t}</foreach>)</if>",
            "<if test=\"beginCreateTime != null\"> and create_time &gt;= #{beginCreateTime}</if>",
            "<if test=\"endCreateTime != null\"> and create_time &lt;= #{endCreateTime}</if>", "</script>"})
    int queryCountByCondition(DelFriendTaskQueryCondition condition);

    /**
     * Returns the number of rows changed, 0 when the id does not exist; update_time comes from the
     * database clock.
     */
    @Update("update vip_tool_del_friend_task set is_canceled = #{isCanceled}, update_by = #{userId}, update_time = now() where id = #{id}")
    int updateIsCanceledById(@Param("isCanceled") Integer isCanceled, @Param("id") Long id, @Param("userId") Long userId);

    /**
     * Touches only the updater and the time; the arguments come in the order (userId, id), unlike
     * updateIsCanceledById.
     */
    @Update("update vip_tool_del_friend_task set update_by = #{userId}, update_time = now() where id = #{id}")
    int updateUpdaterIdAndUpdateTimeById(@Param("userId") Long userId, @Param("id") Long id);
}
