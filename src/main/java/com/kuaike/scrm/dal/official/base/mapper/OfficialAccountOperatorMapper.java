package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountOperator;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountOperatorMapper extends Mapper<OfficialAccountOperator> {
}
