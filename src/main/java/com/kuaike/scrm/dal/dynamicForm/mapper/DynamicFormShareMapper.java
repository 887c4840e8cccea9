/*
 * Mapper for dynamic_form_share with only the generic tk.mybatis CRUD methods.
 */
package com.kuaike.scrm.dal.dynamicForm.mapper;

import com.kuaike.scrm.dal.dynamicForm.entity.DynamicFormShare;

import tk.mybatis.mapper.common.Mapper;

public interface DynamicFormShareMapper extends Mapper<DynamicFormShare> {
}
