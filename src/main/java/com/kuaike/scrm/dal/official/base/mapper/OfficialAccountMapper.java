package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccount;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMapper extends Mapper<OfficialAccount> {

    @Select("select * from official_account where app_id = #{appId} limit 1")
    OfficialAccount getByAppId(@Param("appId") String appId);
}
