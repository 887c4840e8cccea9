/*
 * Looks up channel QR codes by filter, id, mark id or channel, and lists the channels already in
 * use on an account. All lookups except getByAppIdAndChannelId skip rows whose is_del is not 0.
 * queryList and count share one where clause, so a page and its total agree. Both bind
 * ChannelQrcodeQueryParam properties by name, and appIds must hold at least one id, because an
 * empty foreach renders "in ()".
 */
package com.kuaike.scrm.dal.official.channelQrcode.mapper;

import com.kuaike.scrm.dal.official.channelQrcode.dto.ChannelQrcodeQueryParam;
import com.kuaike.scrm.dal.official.channelQrcode.entity.OfficialChannelQrcode;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialChannelQrcodeMapper extends Mapper<OfficialChannelQrcode> {

    /**
     * The name filter is a contains match and is skipped for null or empty names; newest ids come
     * first, and there is no limit when pageDto is null.
     */
    @Select("<script>select * from official_channel_qrcode where is_del = 0 and biz_id = #{bizId} and app_id in <foreach collection='appIds' item='it' open='(' separator=',' close=')'>#{it}</foreach><if test='qrCodeName != null and qrCodeName != \"\"'> and qrcode_name like concat('%', #{qrCodeName}, '%')</if> order by id desc<if test='pageDto != null'> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialChannelQrcode> queryList(ChannelQrcodeQueryParam param);

    /**
     * Same where clause as queryList, without ordering or limit, so it totals all matching rows.
     */
    @Select("<script>select count(*) from official_channel_qrcode where is_del = 0 and biz_id = #{bizId} and app_id in <foreach collection='appIds' item='it' open='(' separator=',' close=')'>#{it}</foreach><if test='qrCodeName != null and qrCodeName != \"\"'> and qrcode_name like concat('%', #{qrCodeName}, '%')</if></script>")
    int count(ChannelQrcodeQueryParam param);

    /** Channels that already have a live code on this account. */
    @Select("select channel_id from official_channel_qrcode where app_id = #{appId} and biz_id = #{bizId} and is_del = 0")
    List<Long> getUsedChannelIds(@Param("appId") String appId, @Param("bizId") Long bizId);

    /** The account's code for the channel, deleted or not. */
    @Select("select * from official_channel_qrcode where app_id = #{appId} and channel_id = #{channelId} order by is_del limit 1")
    OfficialChannelQrcode getByAppIdAndChannelId(@Param("appId") String appId, @Param("channelId") Long channelId);

    /**
     * Returns null when no live row matches; MyBatis throws if several live rows share the mark
     * id, since the return is a single object.
     */
    @Select("select * from official_channel_qrcode where mark_id = #{markId} and is_del = 0")
    OfficialChannelQrcode getByMarkId(@Param("markId") String markId);

    /**
     * A deleted code reads as null here.
     */
    @Select("select * from official_channel_qrcode where id = #{id} and is_del = 0")
    OfficialChannelQrcode getById(@Param("id") Long id);

    /**
     * Deleted or unknown ids are dropped without error, and the rows come back in no set order.
     */
    @Select("<script>select * from official_channel_qrcode where is_del = 0 and id in <foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<OfficialChannelQrcode> getByIds(@Param("ids") Collection<Long> ids);
}
