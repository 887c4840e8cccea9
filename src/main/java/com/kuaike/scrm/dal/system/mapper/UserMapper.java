package com.kuaike.scrm.dal.system.mapper;

import com.kuaike.scrm.dal.system.entity.User;

import tk.mybatis.mapper.common.Mapper;

public interface UserMapper extends Mapper<User> {
}
