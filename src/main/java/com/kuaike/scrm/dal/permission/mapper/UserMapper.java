package com.kuaike.scrm.dal.permission.mapper;

import com.kuaike.scrm.dal.permission.entity.User;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface UserMapper extends Mapper<User> {

    @Select({"<script>select * from user where id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<User> getUserInfoByIds(@Param("ids") List<Long> ids);
}
