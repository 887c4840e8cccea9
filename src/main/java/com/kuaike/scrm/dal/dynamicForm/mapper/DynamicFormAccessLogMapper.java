/*
 * Mapper for dynamic_form_access_log adding one paged read of a corp's rows.
 */
package com.kuaike.scrm.dal.dynamicForm.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.dynamicForm.entity.DynamicFormAccessLog;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface DynamicFormAccessLogMapper extends Mapper<DynamicFormAccessLog> {

    /**
     * Ordering by id keeps offset pages deterministic: with pageSize 50, offset 0 reads the first
     * 50 ids and offset 50 the next 50.
     */
    @Select("select * from dynamic_form_access_log where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<DynamicFormAccessLog> formAccessLogPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);
}
