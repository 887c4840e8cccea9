/*
 * Reads one setting of a business as a string.
 */
package com.kuaike.scrm.dal.system.mapper;

import com.kuaike.scrm.dal.system.entity.SystemSetting;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface SystemSettingMapper extends Mapper<SystemSetting> {

    /**
     * Returns null both when the setting is absent and when its value is null; limit 1 takes one
     * row if a name repeats.
     */
    @Select("select value from system_setting where biz_id = #{bizId} and name = #{name} limit 1")
    String getValue(@Param("bizId") Long bizId, @Param("name") String name);
}
