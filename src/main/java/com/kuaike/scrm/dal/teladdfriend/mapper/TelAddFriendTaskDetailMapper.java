/*
 * Reads and writes the per-number rows of add-friend tasks through tk.mybatis CRUD plus annotated
 * SQL. The paged list and its count share one filter set and must stay in step. Scheduling queries
 * find the hosted accounts with waiting numbers (task type 1, status 0) and fetch those numbers
 * oldest first, and status updates then record the outcome per row or per id list. Every IN list
 * starts with null, so an empty collection still yields valid SQL that matches nothing.
 */
package com.kuaike.scrm.dal.teladdfriend.mapper;

import com.kuaike.scrm.dal.teladdfriend.dto.DetailListReqDto;
import com.kuaike.scrm.dal.teladdfriend.dto.TaskMobileDto;
import com.kuaike.scrm.dal.teladdfriend.dto.VipAddFriendDetailDto;
import com.kuaike.scrm.dal.teladdfriend.entity.TelAddFriendTaskDetail;
import java.util.Date;
import java.util.List;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

/**
 * The numbers of the add-friend tasks (tel_add_friend_task_detail).
 */
public interface TelAddFriendTaskDetailMapper extends Mapper<TelAddFriendTaskDetail> {

    /**
     * Issues one insertSelective per element, so null fields fall back to column defaults, and a
     * failure midway leaves the earlier rows inserted unless the caller's transaction rolls back.
     */
    default void batchInsert(List<TelAddFriendTaskDetail> details) {
        details.forEach(this::insertSelective);
    }

    /**
     * Updates by primary key one row at a time and writes only non-null fields, so a null field
     * keeps its stored value.
     */
    default void batchUpdate(List<TelAddFriendTaskDetail> details) {
        details.forEach(this::updateByPrimaryKeySelective);
    }

    /**
     * The manageUserIds condition is always applied: an empty list reduces it to in (null), which
     * matches no row. Without pageDto every matching row comes back. Ordering by id after
     * create_time keeps pages stable when times are equal.
     */
    @Select({"<script>select d.num as detail_num, d.task_num, t.task_name, d.tel, d.wework_user_num, d.wework_user_name, d.status,",
            "d.add_type, d.remark, d.friend_remark, d.contact_id, t.tag_ids, d.apply_time, d.add_time, d.create_time",
            "from tel_add_friend_task_detail d left join tel_add_friend_task t on t.num = d.task_num",
            "<where> d.corp_id = #{corpId} and d.task_num = #{taskNum} and d.task_type = #{taskType}",
            "and d.create_by in (null<foreach collection=\"manageUserIds\" item=\"i\">, #{i}</foreach>)",
            "<if test=\"status != null\"> and d.status = #{status}</if>",
            "<if test=\"query != null and query != ''\"> and d.tel like concat('%', #{query}, '%')</if>",
            "<if test=\"applyTimeBegin != null\"> and d.apply_time &gt;= #{applyTimeBegin}</if>",
            "<if test=\"applyTimeEnd != null\"> and d.apply_time &lt;= #{applyTimeEnd}</if>",
            "<if test=\"addSuccessTimeBegin != null\"> and d.add_time &gt;= #{addSuccessTimeBegin}</if>",
            "<if test=\"addSuccessTimeEnd != null\"> and d.add_time &lt;= #{addSuccessTimeEnd}</if>",
            "<if test=\"weworkUserNums != null and weworkUserNums.size() > 0\"> and d.wework_user_num in (null<foreach collection=\"weworkUserNums\" item=\"n\">, #{n}</foreach>)</if>",
            "</where>",
            "order by d.create_time desc, d.id desc",
            "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>"})
    List<VipAddFriendDetailDto> vipDetailList(DetailListReqDto req);

    /**
     * Must repeat vipDetailList's where clause exactly, or the page total and the rows disagree.
     */
    @Select({"<script>select count(*)", "from tel_add_friend_task_detail d left join tel_add_friend_task t on t.num = d.task_num",
            "<where> d.corp_id = #{corpId} and d.task_num = #{taskNum} and d.task_type = #{taskType}",
            "and d.create_by in (null<foreach collection=\"manageUserIds\" item=\"i\">, #{i}</foreach>)",
            "<if test=\"status != null\"> and d.status = #{status}</if>",
            "<if test=\"query != null and query != ''\"> and d.tel like concat('%', #{query}, '%')</if>",
            "<if test=\"applyTimeBegin != null\"> and d.apply_time &gt;= #{applyTimeBegin}</if>",
            "<if test=\"applyTimeEnd != null\"> and d.apply_time &lt;= #{applyTimeEnd}</if>",
            "<if test=\"addSuccessTimeBegin != null\"> and d.add_time &gt;= #{addSuccessTimeBegin}</if>",
            "<if test=\"addSuccessTimeEnd != null\"> and d.add_time &lt;= #{addSuccessTimeEnd}</if>",
            "<if test=\"weworkUserNums != null and weworkUserNums.size() > 0\"> and d.wework_user_num in (null<foreach collection=\"weworkUserNums\" item=\"n\">, #{n}</foreach>)</if>",
            "</where>", "</script>"})
    Integer detailListCount(DetailListReqDto req);

    /**
     * Returns null when no row has this num.
     */
    @Select("select * from tel_add_friend_task_detail where num = #{num} limit 1")
    TelAddFriendTaskDetail selectByDetailNum(@Param("num") String num);

    /** The hosted accounts with numbers waiting to be applied for. */
    @Select("select distinct user_digit_id from tel_add_friend_task_detail where task_type = 1 and status = 0 and user_digit_id is not null")
    List<String> queryNeedSendWeworkIds();

    /**
     * Returns rows oldest first by id; an empty id list returns nothing.
     */
    @Select({"<script>select * from tel_add_friend_task_detail where task_type = 1 and status = 0 and",
            "user_digit_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) order by id</script>"})
    List<TelAddFriendTaskDetail> queryAddDetailList(@Param("ids") List<String> weworkIds);

    /**
     * A null bizId drops the business filter and returns rows of every business. The join fills
     * the transient weworkUserId, which is null when no wework_user row matches.
     */
    @Select({"<script>select d.*, u.wework_user_id from tel_add_friend_task_detail d",
            "left join wework_user u on u.num = d.wework_user_num where d.task_type = 1 and d.status = #{status}",
            "<if test=\"bizId != null\"> and d.biz_id = #{bizId}</if> order by d.id</script>"})
    List<TelAddFriendTaskDetail> queryListByStatus(@Param("bizId") Long bizId, @Param("status") Integer status);

    /**
     * Rows with a null expire_time are never treated as expired.
     */
    @Select({"select distinct biz_id from tel_add_friend_task_detail where task_type = #{taskType} and status = #{status}",
            "and (expire_time is null or expire_time > #{expireDate})"})
    List<Long> selectToTaskBizIds(TaskMobileDto dto);

    /**
     * Pages one business's rows in id order; offset and pageSize come from the dto and are not
     * optional here.
     */
    @Select({"select * from tel_add_friend_task_detail where biz_id = #{bizId} and task_type = #{taskType} and status = #{status}",
            "and (expire_time is null or expire_time > #{expireDate}) order by id limit #{offset}, #{pageSize}"})
    List<TelAddFriendTaskDetail> selectByParams(TaskMobileDto dto);

    /**
     * Overwrites status, contact_id and add_time with the passed values, nulls included, whatever
     * the current status is.
     */
    @Update({"update tel_add_friend_task_detail set status = #{status}, contact_id = #{contactId}, add_time = #{addTime},",
            "update_time = now() where id = #{id}"})
    int updateStatusById(@Param("status") Integer status, @Param("contactId") String contactId, @Param("id") Long id,
                         @Param("addTime") Date addTime);

    /**
     * Sets the same status and remark on every listed id regardless of its current status; an
     * empty list updates nothing.
     */
    @Update({"<script>update tel_add_friend_task_detail set status = #{status}, remark = #{remark}, update_time = now()",
            "where id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    int updateStatusByIds(@Param("ids") List<Long> ids, @Param("status") Integer status, @Param("remark") String remark);
}
