/*
 * Looks up customer groups by corp and room id, by build time or by device digit id, and records
 * the digit id matched to a group.
 */
package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkChatRoom;
import java.util.Date;
import java.util.List;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

/**
 * The WeChat Work customer groups (wework_chat_room).
 */
public interface WeworkChatRoomMapper extends Mapper<WeworkChatRoom> {

    /**
     * Corp id plus room id select the group; null is returned if the group is not stored.
     */
    @Select("select * from wework_chat_room where corp_id = #{corpId} and wework_room_id = #{chatId} limit 1")
    WeworkChatRoom getWeworkChatRoom(@Param("corpId") String corpId, @Param("chatId") String chatId);

    /**
     * Compares the build time for exact equality, so the Date must hold the same value as the
     * stored one.
     */
    @Select("select * from wework_chat_room where biz_id = #{bizId} and build_room_time = #{time}")
    List<WeworkChatRoom> queryByBuildRoomTime(@Param("bizId") Long bizId, @Param("time") Date buildRoomTime);

    @Select("select * from wework_chat_room where biz_id = #{bizId} and wework_digit_id = #{digitId}")
    List<WeworkChatRoom> selectByWeworkDigitId(@Param("bizId") Long bizId, @Param("digitId") String digitId);

    /**
     * Updates every row with this corp and room id and returns how many changed; zero means the
     * group is not stored yet.
     */
    @Update("update wework_chat_room set wework_digit_id = #{digitId} where corp_id = #{corpId} and wework_room_id = #{chatId}")
    int updateWeworkDigitId(@Param("corpId") String corpId, @Param("chatId") String chatId, @Param("digitId") String digitId);
}
