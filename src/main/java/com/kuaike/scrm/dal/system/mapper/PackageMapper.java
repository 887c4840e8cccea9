/*
 * Turns package ids into the ids of the systems they belong to.
 */
package com.kuaike.scrm.dal.system.mapper;

import com.kuaike.scrm.dal.system.entity.Package;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface PackageMapper extends Mapper<Package> {

    /**
     * distinct collapses shared systems, so packages 1 and 2 that are both in system 9 give [9];
     * pkgIds must not be empty.
     */
    @Select("<script>select distinct system_id from `package` where id in "
            + "<foreach collection='pkgIds' item='it' open='(' separator=',' close=')'>#{it}</foreach></script>")
    List<Long> querySystemIds(@Param("pkgIds") List<Long> pkgIds);
}
