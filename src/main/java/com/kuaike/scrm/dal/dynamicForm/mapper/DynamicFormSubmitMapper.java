/*
 * Mapper for dynamic_form_submit adding one lookup of a submission's fields.
 */
package com.kuaike.scrm.dal.dynamicForm.mapper;

import com.kuaike.scrm.dal.dynamicForm.entity.DynamicFormSubmit;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface DynamicFormSubmitMapper extends Mapper<DynamicFormSubmit> {

    /**
     * Returns every field row for the access num within the business, in ascending id order; no
     * match gives an empty list.
     */
    @Select("select * from dynamic_form_submit where biz_id = #{bizId} and access_num = #{accessNum} order by id")
    List<DynamicFormSubmit> querySubmitByAccessNum(@Param("bizId") Long bizId, @Param("accessNum") String accessNum);
}
