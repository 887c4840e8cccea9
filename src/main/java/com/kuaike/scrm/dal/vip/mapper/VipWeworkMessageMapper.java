/*
 * Reads and flags chat messages of hosted accounts, either by request ids, by a single id, or as a
 * page of one conversation around a send time.
 */
package com.kuaike.scrm.dal.vip.mapper;

import org.apache.ibatis.annotations.Update;
import com.kuaike.scrm.vip.service.impl.WeworkMessageCondition;
import com.kuaike.scrm.vip.dto.model.WeworkMessage;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The hosted accounts' chat messages (vip_wework_message), which the messaging layer stores.
 */
public interface VipWeworkMessageMapper {

    @Select({"<script>select * from vip_wework_message where corp_id = #{corpId} and",
            "request_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<WeworkMessage> queryListByRequestIds(@Param("corpId") String corpId, @Param("ids") Collection<String> requestIds);

    /**
     * Matches the value against both msg_id and request_id; when several rows match, the one with
     * the lowest id wins.
     */
    @Select("select * from vip_wework_message where msg_id = #{msgId} or request_id = #{msgId} order by id limit 1")
    WeworkMessage selectByMsgId(@Param("msgId") String msgId);

    /**
     * direction true pages backwards to messages sent before sendTime, and false pages forwards,
     * yet both sort newest first. With messages at times 1 to 10, sendTime 5 and count 2, false
     * returns 10 and 9 and true returns 4 and 3. A null sendTime returns the latest count
     * messages.
     */
    @Select({"<script>select * from vip_wework_message where corp_id = #{corpId} and wework_id = #{weworkId} and con_id = #{conId}",
            "<if test=\"sendTime != null and direction\"> and send_time &lt; #{sendTime}</if>",
            "<if test=\"sendTime != null and !direction\"> and send_time &gt; #{sendTime}</if>",
            "order by send_time desc, id desc limit #{count}</script>"})
    List<WeworkMessage> selectByCondition(WeworkMessageCondition condition);

    /**
     * Flags the messages as revoked in place and returns the number of rows changed; an empty
     * collection changes nothing.
     */
    @Update({"<script>update vip_wework_message set is_revoke = 1 where corp_id = #{corpId} and request_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    int updateRevokeByRequestIds(@Param("corpId") String corpId, @Param("ids") Collection<String> requestIds);
}
