/*
 * Adds to the generic CRUD on App a lookup by code that yields one row, or null when none matches.
 */
package com.kuaike.scrm.dal.app.mapper;

import com.kuaike.scrm.dal.app.entity.App;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface AppMapper extends Mapper<App> {

    @Select("select * from app where code = #{code} limit 1")
    App selectByCode(@Param("code") String code);
}
