/*
 * Fetches alias info rows by wework id, singly, in a batch, or for every active member of a group
 * through its member relation rows.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.vip.entity.VipWeworkAliasInfo;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkAliasInfoMapper extends Mapper<VipWeworkAliasInfo> {

    /**
     * The leading null keeps the statement valid for an empty collection, which then returns no
     * rows.
     */
    @Select({"<script>select * from vip_wework_alias_info where wework_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<VipWeworkAliasInfo> queryAlias(@Param("ids") Collection<String> weworkIds);

    /**
     * Takes a List only to hand it to queryAlias, which accepts any Collection.
     */
    default List<VipWeworkAliasInfo> queryAliasInfoByWeworkIds(List<String> weworkIds) {
        return queryAlias(weworkIds);
    }

    /**
     * Returns null when no row exists; if the id repeats, limit 1 with no order picks an arbitrary
     * row.
     */
    @Select("select * from vip_wework_alias_info where wework_id = #{weworkId} limit 1")
    VipWeworkAliasInfo selectAliasInfoByWeworkId(@Param("weworkId") String weworkId);

    /** The accounts of the group's members. */
    @Select({"select a.* from vip_wework_alias_info a join vip_wework_chat_room_relation r on r.member_id = a.wework_id",
            "where r.chat_room_id = #{chatRoomId} and r.is_deleted = 0"})
    List<VipWeworkAliasInfo> queryMemberInfo(@Param("chatRoomId") String chatRoomId);
}
