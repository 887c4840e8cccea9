package com.kuaike.scrm.dal.setting.mapper;

import com.kuaike.scrm.dal.setting.entity.SystemParam;

import tk.mybatis.mapper.common.Mapper;

public interface SystemParamMapper extends Mapper<SystemParam> {
}
