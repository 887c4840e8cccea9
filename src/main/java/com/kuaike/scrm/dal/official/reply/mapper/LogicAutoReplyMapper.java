/*
 * Generic CRUD for logic_auto_reply plus a soft delete.
 */
package com.kuaike.scrm.dal.official.reply.mapper;

import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReply;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface LogicAutoReplyMapper extends Mapper<LogicAutoReply> {

    /**
     * Marks the reply deleted but leaves its account links and words alone; the list queries still
     * hide them because they also test r.is_deleted. update_time is not changed here.
     */
    @Update("update logic_auto_reply set is_deleted = 1, update_by = #{operatorId} where id = #{id}")
    int logicDeleteById(@Param("id") Long id, @Param("operatorId") Long operatorId);
}
