/*
 * Soft-deletes a group's conversations and reads the kind of one account's conversation with a
 * talker. Passing a null corpId to queryTalkerTypeByTalkerId drops the corp filter, and the method
 * returns null when no conversation exists.
 */
package com.kuaike.scrm.dal.vip.mapper;

import org.apache.ibatis.annotations.Select;
import com.kuaike.scrm.dal.vip.entity.VipWeworkConversation;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkConversationMapper extends Mapper<VipWeworkConversation> {

    /**
     * Marks the group conversation deleted for every account that holds it, because only con_id
     * and con_type select the rows.
     */
    @Update("update vip_wework_conversation set is_deleted = 1 where con_id = #{chatRoomId} and con_type = 1 and is_deleted = 0")
    int dismissRoom(@Param("chatRoomId") String chatRoomId);

    /** The kind of the conversation (0 a person, 1 a group) of the account with the talker. */
    @Select({"select con_type from vip_wework_conversation where wework_id = #{weworkId} and con_id = #{talkerId}",
            "and (#{corpId} is null or corp_id = #{corpId}) limit 1"})
    Integer queryTalkerTypeByTalkerId(@Param("corpId") String corpId, @Param("weworkId") String weworkId,
                                      @Param("talkerId") String talkerId);
}
