package com.kuaike.scrm.dal.official.material.mapper;

import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialGroup;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialMaterialGroupMapper extends Mapper<OfficialMaterialGroup> {
}
