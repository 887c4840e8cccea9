/*
 * Reads organization nodes by id and the direct children of given nodes, so a caller walks down
 * the tree one level per call.
 */
package com.kuaike.scrm.dal.system.mapper;

import com.kuaike.scrm.dal.system.entity.Organization;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OrganizationMapper extends Mapper<Organization> {

    @Select("<script>select * from organization where id in "
            + "<foreach collection=\"ids\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<Organization> selectOrgByIds(@Param("ids") Collection<Long> ids);

    /**
     * Returns children only: for parent {1} with children 4 and 5 it gives [4, 5], and the
     * grandchildren need another call with {4, 5}. ids must not be empty.
     */
    @Select("<script>select id from organization where biz_id = #{bizId} and parent_id in "
            + "<foreach collection=\"ids\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<Long> selectIdsByParentIds(@Param("bizId") Long bizId, @Param("ids") Collection<Long> ids);
}
