/*
 * Mapper for graph_behavior, the index from a graph to the behaviour types that trigger it. Beyond
 * generic CRUD it bulk-inserts pairs, reads one graph's types, and deletes a chosen subset of
 * them. Every query is scoped by business and graph.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.scrm.dal.activity.entity.GraphBehavior;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface GraphBehaviorMapper extends Mapper<GraphBehavior> {

    /**
     * One multi-row insert; the list must not be empty, and generated ids are not set on the
     * objects.
     */
    @Insert("<script>insert into graph_behavior (biz_id, corp_id, graph_id, conf_id) values "
            + "<foreach collection='list' item='it' separator=','>(#{it.bizId}, #{it.corpId}, #{it.graphId}, #{it.confId})</foreach></script>")
    int batchInsert(@Param("list") List<GraphBehavior> list);

    /**
     * Returns one entry per row, so a pair inserted twice comes back twice.
     */
    @Select("select conf_id from graph_behavior where biz_id = #{bizId} and graph_id = #{graphId}")
    List<Integer> queryBehaviors(@Param("bizId") Long bizId, @Param("graphId") Long graphId);

    /**
     * Removes only the listed types of that graph; confIds must not be empty.
     */
    @Delete("<script>delete from graph_behavior where biz_id = #{bizId} and graph_id = #{graphId} and conf_id in <foreach collection='confIds' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    int batchDel(@Param("bizId") Long bizId, @Param("graphId") Long graphId, @Param("confIds") Collection<Integer> confIds);
}
