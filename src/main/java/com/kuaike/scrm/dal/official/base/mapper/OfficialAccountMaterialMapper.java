/*
 * Finds one official_account_material row of an account, either by materialId or by mediaId.
 * Returns null when no row matches.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterial;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMaterialMapper extends Mapper<OfficialAccountMaterial> {

    /**
     * limit 1 without ordering, so if several rows match, the database decides which one is
     * returned.
     */
    @Select("select * from official_account_material where material_id = #{materialId} and app_id = #{appId} limit 1")
    OfficialAccountMaterial getByMaterialId(@Param("materialId") Long materialId, @Param("appId") String appId);

    @Select("select * from official_account_material where media_id = #{mediaId} and app_id = #{appId} limit 1")
    OfficialAccountMaterial getByMediaId(@Param("mediaId") String mediaId, @Param("appId") String appId);
}
