/*
 * Gives Business only the generic single-table CRUD methods inherited from the tk.mybatis Mapper.
 */
package com.kuaike.scrm.dal.biz.mapper;

import com.kuaike.scrm.dal.biz.entity.Business;

import tk.mybatis.mapper.common.Mapper;

public interface BusinessMapper extends Mapper<Business> {
}
