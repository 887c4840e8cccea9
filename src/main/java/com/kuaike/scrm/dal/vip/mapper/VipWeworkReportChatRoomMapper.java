package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkReportChatRoomMapper extends Mapper<VipWeworkReportChatRoom> {

    @Update("update vip_wework_report_chat_room set is_deleted = 1 where chat_room_id = #{chatRoomId} and is_deleted = 0")
    int dismiss(@Param("chatRoomId") String chatRoomId);
}
