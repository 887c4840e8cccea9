/*
 * Reads op_record for log pages and statistics. queryLogs and countLogs apply the same filters, so
 * a page and its total agree: business, graph, an inclusive day range, and optionally an object, a
 * status and context values. The log query left-joins behavior_record for the triggering
 * behaviour's time and its context as text. The day and graph queries return rows of k and v that
 * the default methods fold into maps.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.activity.dto.OpLog;
import com.kuaike.scrm.dal.activity.entity.OpRecord;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OpRecordMapper extends Mapper<OpRecord> {

    /**
     * Aliases such as op_conf_id and op_context_str match OpLog's property names. The left join
     * keeps ops without a behaviour row, whose behaviour time and context come back null. Each
     * context value adds a like '%value%' on the whole op_context text, so only values are
     * checked, never keys, and all must appear: {a: "x", b: "y"} adds two conditions, for "x" and
     * for "y". Newest first; with pageDto null every matching row is returned.
     */
    @Select("<script>select o.id, o.object_id, o.conf_id op_conf_id, o.op_status, o.create_time op_time, o.op_context op_context_str,"
            + " o.behavior_conf_id, b.behavior_time, b.behavior_context behavior_context_str from op_record o left join behavior_record b on b.id = o.behavior_id where o.biz_id = #{bizId} and o.graph_id = #{graphId} and o.op_day between #{beginDay} and #{endDay}<if test='objectId != null'> and o.object_id = #{objectId}</if><if test='opStatus != null'> and o.op_status = #{opStatus}</if><if test='context != null'><foreach collection='context.values' item='v'> and o.op_context like concat('%', #{v}, '%')</foreach></if>"
            + " order by o.id desc<if test='pageDto != null'> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OpLog> queryLogs(@Param("bizId") String bizId, @Param("graphId") Long graphId, @Param("beginDay") int beginDay, @Param("endDay") int endDay, @Param("objectId") String objectId, @Param("opStatus") Integer opStatus, @Param("context") Map<String, String> context, @Param("pageDto") PageDto pageDto);

    /**
     * Same join and conditions as queryLogs, without order or limit; change both together or the
     * totals stop matching the pages.
     */
    @Select("<script>select count(*) from op_record o left join behavior_record b on b.id = o.behavior_id where o.biz_id = #{bizId} and o.graph_id = #{graphId} and o.op_day between #{beginDay} and #{endDay}<if test='objectId != null'> and o.object_id = #{objectId}</if><if test='opStatus != null'> and o.op_status = #{opStatus}</if><if test='context != null'><foreach collection='context.values' item='v'> and o.op_context like concat('%', #{v}, '%')</foreach></if></script>")
    int countLogs(@Param("bizId") String bizId, @Param("graphId") Long graphId, @Param("beginDay") int beginDay, @Param("endDay") int endDay, @Param("objectId") String objectId, @Param("opStatus") Integer opStatus, @Param("context") Map<String, String> context);

    /**
     * Distinct objects per day; a day without ops has no row.
     */
    @Select("<script>select op_day k, count(distinct object_id) v from op_record where biz_id = #{bizId} and graph_id = #{graphId} and op_day between #{beginDay} and #{endDay}<if test='behaviorConfId != null'> and behavior_conf_id = #{behaviorConfId}</if> group by op_day</script>")
    List<Map<String, Object>> dayNum(@Param("bizId") String bizId, @Param("graphId") Long graphId, @Param("beginDay") Integer beginDay, @Param("endDay") Integer endDay, @Param("behaviorConfId") Integer behaviorConfId);

    /**
     * All ops per day, so one object with three ops that day counts three.
     */
    @Select("<script>select op_day k, count(*) v from op_record where biz_id = #{bizId} and graph_id = #{graphId} and op_day between #{beginDay} and #{endDay}<if test='behaviorConfId != null'> and behavior_conf_id = #{behaviorConfId}</if> group by op_day</script>")
    List<Map<String, Object>> dayFrequency(@Param("bizId") String bizId, @Param("graphId") Long graphId, @Param("beginDay") Integer beginDay, @Param("endDay") Integer endDay, @Param("behaviorConfId") Integer behaviorConfId);

    /**
     * graphIds must not be empty; graphs without ops have no row.
     */
    @Select("<script>select graph_id k, count(distinct object_id) v from op_record where biz_id = #{bizId} and graph_id in <foreach collection='graphIds' item='it' open='(' separator=',' close=')'>#{it}</foreach> group by graph_id</script>")
    List<Map<String, Object>> graphNum(@Param("bizId") String bizId, @Param("graphIds") List<Long> graphIds);

    /**
     * Op count per graph, with the same non-empty precondition.
     */
    @Select("<script>select graph_id k, count(*) v from op_record where biz_id = #{bizId} and graph_id in <foreach collection='graphIds' item='it' open='(' separator=',' close=')'>#{it}</foreach> group by graph_id</script>")
    List<Map<String, Object>> graphFrequency(@Param("bizId") String bizId, @Param("graphIds") List<Long> graphIds);

    /** Day (yyyyMMdd) to the number of objects that had ops. */
    default Map<Integer, Integer> numMap(String bizId, Long graphId, Integer beginDay, Integer endDay, Integer behaviorConfId) {
        Map<Integer, Integer> map = new HashMap<>();
        // k and v go through Number because the driver's numeric type is not fixed; days missing
        // from the result are absent from the map, not zero.
        dayNum(bizId, graphId, beginDay, endDay, behaviorConfId).forEach(r -> map.put(((Number) r.get("k")).intValue(), ((Number) r.get("v")).intValue()));
        return map;
    }

    /** Day (yyyyMMdd) to the number of ops. */
    default Map<Integer, Integer> frequencyMap(String bizId, Long graphId, Integer beginDay, Integer endDay, Integer behaviorConfId) {
        Map<Integer, Integer> map = new HashMap<>();
        // Same folding as numMap, over op counts.
        dayFrequency(bizId, graphId, beginDay, endDay, behaviorConfId).forEach(r -> map.put(((Number) r.get("k")).intValue(), ((Number) r.get("v")).intValue()));
        return map;
    }

    /**
     * Graph id to the number of distinct objects with ops; graphs with none are absent.
     */
    default Map<Long, Integer> graphNumMap(String bizId, List<Long> graphIds) {
        Map<Long, Integer> map = new HashMap<>();
        graphNum(bizId, graphIds).forEach(r -> map.put(((Number) r.get("k")).longValue(), ((Number) r.get("v")).intValue()));
        return map;
    }

    /**
     * Graph id to the number of ops; graphs with none are absent.
     */
    default Map<Long, Integer> graphFrequencyMap(String bizId, List<Long> graphIds) {
        Map<Long, Integer> map = new HashMap<>();
        graphFrequency(bizId, graphIds).forEach(r -> map.put(((Number) r.get("k")).longValue(), ((Number) r.get("v")).intValue()));
        return map;
    }
}
