/*
 * Reads and soft-deletes groups reported by hosted accounts. Groups are looked up by account and
 * group within a business, optionally also by corp, or by an exact v_create_time.
 */
package com.kuaike.scrm.dal.vip.mapper;

import org.apache.ibatis.annotations.Select;
import java.util.List;
import java.util.Date;
import com.kuaike.scrm.dal.vip.entity.VipWeworkReportChatRoom;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkReportChatRoomMapper extends Mapper<VipWeworkReportChatRoom> {

    /**
     * Soft-deletes the group's rows for every account and business that reported it.
     */
    @Update("update vip_wework_report_chat_room set is_deleted = 1 where chat_room_id = #{chatRoomId} and is_deleted = 0")
    int dismiss(@Param("chatRoomId") String chatRoomId);

    /**
     * Neither single lookup filters on is_deleted, so a dismissed group is still returned; this
     * one also ignores corp_id.
     */
    @Select({"select * from vip_wework_report_chat_room where biz_id = #{bizId} and wework_id = #{weworkId}",
            "and chat_room_id = #{chatRoomId} limit 1"})
    VipWeworkReportChatRoom queryByWeworkIdChatRoomId(@Param("bizId") Long bizId, @Param("weworkId") String weworkId,
                                                      @Param("chatRoomId") String chatRoomId);

    @Select({"select * from vip_wework_report_chat_room where wework_id = #{weworkId} and chat_room_id = #{chatRoomId}",
            "and biz_id = #{bizId} and corp_id = #{corpId} limit 1"})
    VipWeworkReportChatRoom queryByWeworkIdAndChatRoomId(@Param("weworkId") String weworkId, @Param("chatRoomId") String chatRoomId,
                                                         @Param("bizId") Long bizId, @Param("corpId") String corpId);

    /**
     * Compares the timestamp for exact equality, so the Date must match the stored value to its
     * stored precision.
     */
    @Select("select * from vip_wework_report_chat_room where biz_id = #{bizId} and v_create_time = #{time}")
    List<VipWeworkReportChatRoom> queryByVCreateTime(@Param("bizId") Long bizId, @Param("time") Date vCreateTime);
}
