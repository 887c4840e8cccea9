/*
 * Gives OfficialAccountIndustry entities the inherited tk.mybatis CRUD and example queries and
 * adds no methods of its own.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountIndustry;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountIndustryMapper extends Mapper<OfficialAccountIndustry> {
}
