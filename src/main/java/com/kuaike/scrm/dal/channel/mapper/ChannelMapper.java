/*
 * Reads channel rows by code, num, business or id list, and turns an id list into an id-to-name
 * map through queryByIds. getBizChannelList keeps only rows with is_deleted = 0; the other lookups
 * ignore that column.
 */
package com.kuaike.scrm.dal.channel.mapper;

import com.kuaike.scrm.dal.channel.entity.Channel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface ChannelMapper extends Mapper<Channel> {

    /**
     * Matches code across every business and returns the first id found, or null.
     */
    @Select("select id from channel where code = #{code} limit 1")
    Long querySysChannelId(@Param("code") String code);

    @Select("<script>select * from channel where biz_id = #{bizId} and id in "
            + "<foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<Channel> queryByIds(@Param("bizId") Long bizId, @Param("ids") List<Long> ids);

    /** Channel id to name. */
    default Map<Long, String> selectIdAndNameByIds(Long bizId, List<Long> ids) {
        Map<Long, String> map = new HashMap<>();
        // Returning early keeps queryByIds from rendering an empty "in ()" list, which is invalid
        // SQL.
        if (ids.isEmpty()) {
            return map;
        }
        // For ids [3, 5] where only channel 3 belongs to bizId, the map is {3: its name}; ids
        // without a matching row get no entry.
        queryByIds(bizId, ids).forEach(it -> map.put(it.getId(), it.getName()));
        return map;
    }

    /** The business's live channels. */
    @Select("select * from channel where biz_id = #{bizId} and is_deleted = 0")
    List<Channel> getBizChannelList(@Param("bizId") Long bizId);

    @Select("select id from channel where biz_id = #{bizId} and num = #{num} limit 1")
    Long getIdByNum(@Param("bizId") Long bizId, @Param("num") String num);

    /** The business's channels with these ids, deleted ones too. */
    @Select("<script>select * from channel where biz_id = #{bizId} and id in "
            + "<foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<Channel> queryChannels(@Param("bizId") Long bizId, @Param("ids") java.util.Collection<Long> ids);
}
