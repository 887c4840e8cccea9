/*
 * Mapper for dynamic_form with only the generic tk.mybatis CRUD methods.
 */
package com.kuaike.scrm.dal.dynamicForm.mapper;

import com.kuaike.scrm.dal.dynamicForm.entity.DynamicForm;

import tk.mybatis.mapper.common.Mapper;

public interface DynamicFormMapper extends Mapper<DynamicForm> {
}
