/*
 * Queries official_account_servant_session rows, each tied to a client session through
 * client_session_id and to a staff user through user_id. The fan's appId and openId are reached by
 * joining official_account_client_session. OPEN keeps rows with status 0 and is_del 0. FAN
 * supplies the join and the fan filter, using alias s for servant rows and c for client rows. The
 * expiry checks compare expire_time with now().
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountServantSession;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountServantSessionMapper extends Mapper<OfficialAccountServantSession> {

    /**
     * Starts with and, so it must follow an existing where clause.
     */
    String OPEN = " and s.status = 0 and s.is_del = 0";

    /**
     * Starts at from, so each query prepends its own select list. It needs openId and appId
     * parameters.
     */
    String FAN = " from official_account_servant_session s join official_account_client_session c on c.id = s.client_session_id"
            + " where c.open_id = #{openId} and c.app_id = #{appId}";

    /**
     * The open servant session of a client session.
     */
    @Select("select * from official_account_servant_session s where s.client_session_id = #{clientSessionId}" + OPEN
            + " order by s.id desc limit 1")
    OfficialAccountServantSession getByClientSessionId(@Param("clientSessionId") Long clientSessionId);

    /**
     * Unlike getByClientSessionId, it ignores status and is_del and returns the newest row in any
     * state.
     */
    @Select("select * from official_account_servant_session where client_session_id = #{clientSessionId} order by id desc limit 1")
    OfficialAccountServantSession getLatestByClientSessionId(@Param("clientSessionId") Long clientSessionId);

    /**
     * The fan's open servant session that has not expired.
     */
    @Select("select s.*" + FAN + OPEN + " and s.expire_time > now() order by s.id desc limit 1")
    OfficialAccountServantSession queryByAppIdOpenId(@Param("appId") String appId, @Param("openId") String openId);

    /**
     * Returns every open, unexpired session of this user with the fan, newest first; the list may
     * be empty.
     */
    @Select("select s.*" + FAN + OPEN + " and s.user_id = #{userId} and s.expire_time > now() order by s.id desc")
    List<OfficialAccountServantSession> queryValidateSession(@Param("openId") String openId, @Param("appId") String appId,
                                                             @Param("userId") Long userId);

    /**
     * How many sessions the staff member has had with the fan, open or closed.
     */
    @Select("select count(*)" + FAN + " and s.user_id = #{userId}")
    int checkIfHaveLinked(@Param("openId") String openId, @Param("appId") String appId, @Param("userId") Long userId);

    /**
     * Maps one servant session to its fan's appId and openId, or returns null when the id is
     * unknown.
     */
    @Select("select c.app_id, c.open_id from official_account_servant_session s join official_account_client_session c"
            + " on c.id = s.client_session_id where s.id = #{id}")
    AppIdOpenIdDto queryAppOpenUserIdById(@Param("id") Long id);

    /**
     * Sets the status of every servant row of the client session, open or not, and returns how
     * many rows changed.
     */
    @Update("update official_account_servant_session set status = #{status}, update_time = now() where client_session_id = #{clientSessionId}")
    int updateStatusByClientSessionId(@Param("clientSessionId") Long clientSessionId, @Param("status") Integer status);
}
