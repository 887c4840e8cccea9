/*
 * Gives OfficialAccountPermissions entities the inherited tk.mybatis CRUD and example queries and
 * adds no methods of its own.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountPermissions;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountPermissionsMapper extends Mapper<OfficialAccountPermissions> {
}
