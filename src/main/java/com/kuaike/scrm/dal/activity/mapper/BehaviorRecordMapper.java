/*
 * Mapper for behavior_record: generic CRUD plus a bulk fetch by ids.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.scrm.dal.activity.entity.BehaviorRecord;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface BehaviorRecordMapper extends Mapper<BehaviorRecord> {

    /**
     * ids must not be empty; ids with no row are simply absent.
     */
    @Select("<script>select * from behavior_record where id in <foreach collection='ids' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<BehaviorRecord> queryBehaviorList(@Param("ids") Collection<Long> ids);
}
