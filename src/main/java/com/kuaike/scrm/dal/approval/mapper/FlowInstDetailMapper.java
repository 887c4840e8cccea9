/*
 * Gives FlowInstDetail only the generic single-table CRUD methods inherited from the tk.mybatis
 * Mapper.
 */
package com.kuaike.scrm.dal.approval.mapper;

import com.kuaike.scrm.dal.approval.entity.FlowInstDetail;

import tk.mybatis.mapper.common.Mapper;

public interface FlowInstDetailMapper extends Mapper<FlowInstDetail> {
}
