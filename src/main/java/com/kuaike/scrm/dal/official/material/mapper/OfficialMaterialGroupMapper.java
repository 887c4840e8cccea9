/*
 * Reads material groups by business or by a list of ids, on top of the generic tk.mybatis CRUD
 * methods.
 */
package com.kuaike.scrm.dal.official.material.mapper;

import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialGroup;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialMaterialGroupMapper extends Mapper<OfficialMaterialGroup> {

    /**
     * Ordered by id, so groups come back in the order their ids were assigned.
     */
    @Select("select * from official_material_group where biz_id = #{bizId} order by id")
    List<OfficialMaterialGroup> queryListByBizId(@Param("bizId") Long bizId);

    /**
     * No order by, so rows come in database order. ids must hold at least one value, because the
     * foreach emits nothing for an empty collection.
     */
    @Select("<script>select * from official_material_group where id in"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    List<OfficialMaterialGroup> queryListByIds(@Param("ids") Collection<Long> ids);
}
