package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkUser;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkUserMapper extends Mapper<WeworkUser> {

    @Select("select * from wework_user where corp_id = #{corpId} and wework_user_id = #{weworkUserId} limit 1")
    WeworkUser queryWeworkUserInfo(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId);
}
