/*
 * Adds one lookup by business and app code to the generic tk.mybatis CRUD on AppBindings.
 */
package com.kuaike.scrm.dal.app.mapper;

import com.kuaike.scrm.dal.app.entity.AppBindings;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface AppBindingsMapper extends Mapper<AppBindings> {

    /**
     * Returns null when no row matches; if several match, limit 1 without an order by keeps
     * whichever row the database returns first.
     */
    @Select("select * from app_bindings where biz_id = #{bizId} and app_code = #{appCode} limit 1")
    AppBindings selectByBizIdAndAppCode(@Param("bizId") Long bizId, @Param("appCode") String appCode);
}
