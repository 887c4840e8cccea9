package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialMenu;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialMenuMapper extends Mapper<OfficialMenu> {

    /**
     * Keeps only the newest live menu row of the account; returns how many rows went.
     */
    @Delete("delete m from official_menu m join official_menu n on n.app_id = m.app_id and n.is_delete = 0 and n.id > m.id"
            + " where m.app_id = #{appId} and m.is_delete = 0")
    int deleteDuplicateRow(@Param("appId") String appId);
}
