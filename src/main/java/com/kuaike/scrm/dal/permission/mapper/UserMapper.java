package com.kuaike.scrm.dal.permission.mapper;

import com.kuaike.scrm.dal.permission.entity.User;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface UserMapper extends Mapper<User> {

    @Select({"<script>select * from user where <choose><when test=\"ids.isEmpty()\">0 = 1</when>",
            "<otherwise>id in <foreach collection=\"ids\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></otherwise></choose></script>"})
    List<User> getUserInfoByIds(@Param("ids") List<Long> ids);
}
