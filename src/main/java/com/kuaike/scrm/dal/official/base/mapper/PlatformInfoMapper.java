/*
 * Generic CRUD for platform_info rows, plus a lookup by app id that returns one matching row, or
 * null when none exists.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.PlatformInfo;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PlatformInfoMapper extends Mapper<PlatformInfo> {

    @Select("select * from platform_info where app_id = #{appId} limit 1")
    PlatformInfo getByAppId(@Param("appId") String appId);
}
