package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkConversation;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkConversationMapper extends Mapper<VipWeworkConversation> {

    @Update("update vip_wework_conversation set is_deleted = 1 where con_id = #{chatRoomId} and con_type = 1 and is_deleted = 0")
    int dismissRoom(@Param("chatRoomId") String chatRoomId);
}
