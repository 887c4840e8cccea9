/*
 * Mapper for behavior_match with only the inherited generic CRUD.
 */
package com.kuaike.scrm.dal.activity.mapper;

import com.kuaike.scrm.dal.activity.entity.BehaviorMatch;

import tk.mybatis.mapper.common.Mapper;

public interface BehaviorMatchMapper extends Mapper<BehaviorMatch> {
}
