/*
 * Looks up the device platform operation logged for a request id.
 */
package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.LinkOpLog;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import tk.mybatis.mapper.common.Mapper;

/**
 * The device platform operations (link_op_log).
 */
public interface LinkOpLogMapper extends Mapper<LinkOpLog> {

    /**
     * When several rows share a request id, the newest (highest id) is returned; null is returned
     * when there is none.
     */
    @Select("select * from link_op_log where request_id = #{requestId} order by id desc limit 1")
    LinkOpLog queryByRequestId(@Param("requestId") String requestId);
}
