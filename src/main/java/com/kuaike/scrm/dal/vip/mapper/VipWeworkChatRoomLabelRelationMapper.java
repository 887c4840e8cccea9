/*
 * Reads the label ids attached to one group within a business and corp; the list is empty when the
 * group has no labels.
 */
package com.kuaike.scrm.dal.vip.mapper;

import java.util.List;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The labels of the hosted accounts' groups (vip_wework_chat_room_label_relation).
 */
public interface VipWeworkChatRoomLabelRelationMapper {

    @Select("select label_id from vip_wework_chat_room_label_relation where biz_id = #{bizId} and corp_id = #{corpId} and chat_room_id = #{chatRoomId}")
    List<String> queryLabelsByChatRoomId(@Param("bizId") Long bizId, @Param("corpId") String corpId, @Param("chatRoomId") String chatRoomId);
}
