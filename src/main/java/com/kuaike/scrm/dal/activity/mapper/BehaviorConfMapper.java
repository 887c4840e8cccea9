/*
 * Mapper for behavior_conf: generic CRUD plus a fetch of several behaviour types by id.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.scrm.dal.activity.entity.BehaviorConf;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface BehaviorConfMapper extends Mapper<BehaviorConf> {

    /**
     * An empty ids renders "where 1 = 0", so the result is an empty list rather than an SQL error.
     */
    @Select("<script>select * from behavior_conf where <if test='ids.isEmpty()'>1 = 0</if><if test='!ids.isEmpty()'>id in <foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach></if></script>")
    List<BehaviorConf> queryList(@Param("ids") Collection<Integer> ids);
}
