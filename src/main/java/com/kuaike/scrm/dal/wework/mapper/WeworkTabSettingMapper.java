/*
 * Finds a corp's sidebar tab by its name.
 */
package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkTabSetting;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkTabSettingMapper extends Mapper<WeworkTabSetting> {

    /**
     * Returns one row even if several share the name, or null when the corp has no tab with it.
     */
    @Select("select * from wework_tab_setting where corp_id = #{corpId} and tab_name = #{tabName} limit 1")
    WeworkTabSetting querySetting(@Param("corpId") String corpId, @Param("tabName") String tabName);
}
