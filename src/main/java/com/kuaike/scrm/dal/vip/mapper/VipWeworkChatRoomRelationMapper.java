/*
 * Reads and soft-deletes group membership rows. queryMembers feeds queryChatRoomMemberRemark,
 * which turns active rows into a member-to-remark map. dismiss marks every active row of a group
 * deleted, and queryWeworkRoomRelations returns the rows of several groups, deleted ones included.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkChatRoomRelation;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkChatRoomRelationMapper extends Mapper<VipWeworkChatRoomRelation> {

    /**
     * Returns only active memberships; an empty member collection yields in (null) and no rows.
     */
    @Select({"<script>select * from vip_wework_chat_room_relation where chat_room_id = #{chatRoomId} and is_deleted = 0",
            "and member_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<VipWeworkChatRoomRelation> queryMembers(@Param("chatRoomId") String chatRoomId, @Param("ids") Collection<String> memberIds);

    /** Member id to the remark shown for the member in the group; members without a remark are left out. */
    default Map<String, String> queryChatRoomMemberRemark(String chatRoomId, Collection<String> memberIds) {
        Map<String, String> remarks = new HashMap<>();
        // If a member appears in more than one active row, the later row's remark overwrites the
        // earlier one in the map.
        for (VipWeworkChatRoomRelation it : queryMembers(chatRoomId, memberIds)) {
            // A null remark is skipped, while an empty string is kept.
            if (it.getRemark() != null) {
                remarks.put(it.getMemberId(), it.getRemark());
            }
        }
        return remarks;
    }

    /**
     * Returns the number of member rows marked deleted, 0 for an unknown or already dismissed
     * group.
     */
    @Update("update vip_wework_chat_room_relation set is_deleted = 1 where chat_room_id = #{chatRoomId} and is_deleted = 0")
    int dismiss(@Param("chatRoomId") String chatRoomId);

    @Select({"<script>select * from vip_wework_chat_room_relation where chat_room_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<VipWeworkChatRoomRelation> queryWeworkRoomRelations(@Param("ids") Collection<String> chatRoomIds);
}
