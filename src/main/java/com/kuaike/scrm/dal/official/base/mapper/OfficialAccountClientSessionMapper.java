/*
 * Reads and updates official_account_client_session rows for a fan (openId) of an account (appId).
 * getSession takes only the newest row by max(id) and keeps it only if latest_time is within the
 * window. The window is expireMillis * 1000 microseconds, so 1800000 means 30 minutes. An older
 * row that is still fresh is never returned. updateStatusById changes one session's status and
 * stamps update_time.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountClientSession;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountClientSessionMapper extends Mapper<OfficialAccountClientSession> {

    /**
     * The fan's latest session, when its last message is at most expireMillis old; else null.
     */
    @Select("select * from official_account_client_session where id = (select max(id) from official_account_client_session"
            + " where open_id = #{openId} and app_id = #{appId}) and latest_time >= now(3) - interval #{expireMillis} * 1000 microsecond")
    OfficialAccountClientSession getSession(@Param("openId") String openId, @Param("appId") String appId,
                                            @Param("expireMillis") Long expireMillis);

    /**
     * Returns the number of rows changed, which is 0 when no session has this id.
     */
    @Update("update official_account_client_session set status = #{status}, update_time = now() where id = #{id}")
    int updateStatusById(@Param("id") Long id, @Param("status") Integer status);
}
