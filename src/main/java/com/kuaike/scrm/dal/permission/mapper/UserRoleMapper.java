/*
 * Reads the organization nodes a user manages under one role in a business.
 */
package com.kuaike.scrm.dal.permission.mapper;

import com.kuaike.scrm.dal.permission.entity.UserRole;

import java.util.Set;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface UserRoleMapper extends Mapper<UserRole> {

    /**
     * There is one row per node, and collecting them into a Set collapses repeats; the result is
     * empty when the user has no such role.
     */
    @Select("select node_id from user_role where biz_id = #{bizId} and role_id = #{roleId} and user_id = #{userId}")
    Set<Long> queryManageNodeIds(@Param("bizId") Long bizId, @Param("roleId") Long roleId, @Param("userId") Long userId);
}
