/*
 * Counts scans of channel codes per code id, either as all scans or as distinct scanners,
 * optionally only those with a given isSubscribe value. Each annotated query returns rows aliased
 * k and v, and a default method turns them into a map from code id to count.
 */
package com.kuaike.scrm.dal.official.channelQrcode.mapper;

import com.kuaike.scrm.dal.official.channelQrcode.entity.OfficialChannelQrcodeStat;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialChannelQrcodeStatMapper extends Mapper<OfficialChannelQrcodeStat> {

    /**
     * Counts every scan row, so repeat scans by one fan each add one; a null isSubscribe removes
     * that filter.
     */
    @Select("<script>select official_channel_qrcode_id k, count(*) v from official_channel_qrcode_stat where official_channel_qrcode_id in <foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach><if test='isSubscribe != null'> and is_subscribe = #{isSubscribe}</if> group by official_channel_qrcode_id</script>")
    List<Map<String, Object>> scanNum(@Param("ids") Collection<Long> ids, @Param("isSubscribe") Integer isSubscribe);

    /**
     * Counts distinct open_id values instead; for example, if fan A scans twice and fan B once,
     * scanNum gives 3 and this gives 2.
     */
    @Select("<script>select official_channel_qrcode_id k, count(distinct open_id) v from official_channel_qrcode_stat where official_channel_qrcode_id in <foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach><if test='isSubscribe != null'> and is_subscribe = #{isSubscribe}</if> group by official_channel_qrcode_id</script>")
    List<Map<String, Object>> scanPeopleNum(@Param("ids") Collection<Long> ids, @Param("isSubscribe") Integer isSubscribe);

    /** Code id to scans (all, or only those that followed / did not). */
    default Map<Long, Integer> queryScanNumMap(Collection<Long> ids, Integer isSubscribe) {
        // Codes with no matching scans produce no row, so they are missing from the map rather
        // than mapped to 0. The casts go through Number, so any integer type the driver returns
        // for the counts works.
        Map<Long, Integer> map = new HashMap<>();
        scanNum(ids, isSubscribe).forEach(r -> map.put(((Number) r.get("k")).longValue(), ((Number) r.get("v")).intValue()));
        return map;
    }

    /** Code id to the number of fans who scanned. */
    default Map<Long, Integer> queryScanPeopleNum(Collection<Long> ids, Integer isSubscribe) {
        Map<Long, Integer> map = new HashMap<>();
        scanPeopleNum(ids, isSubscribe).forEach(r -> map.put(((Number) r.get("k")).longValue(), ((Number) r.get("v")).intValue()));
        return map;
    }
}
