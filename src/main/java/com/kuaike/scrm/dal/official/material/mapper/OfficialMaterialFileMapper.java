/*
 * Looks up stored file rows by content hash or by url hash, on top of the generic tk.mybatis CRUD
 * methods.
 */
package com.kuaike.scrm.dal.official.material.mapper;

import com.kuaike.scrm.dal.official.material.entity.OfficialMaterialFile;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialMaterialFileMapper extends Mapper<OfficialMaterialFile> {

    /**
     * limit 1 returns one row when several share the hash, and which one is not defined; null when
     * none.
     */
    @Select("select * from official_material_file where sha1_str = #{sha1} limit 1")
    OfficialMaterialFile getBySha1Str(@Param("sha1") String sha1);

    /**
     * Same rule as getBySha1Str: one row of several, or null.
     */
    @Select("select * from official_material_file where url_md5 = #{urlMd5} limit 1")
    OfficialMaterialFile getByUrlMd5(@Param("urlMd5") String urlMd5);

    /**
     * Batch form of getByUrlMd5: the md5s collection must hold at least one value, and every row
     * with a matching hash comes back.
     */
    @Select("<script>select * from official_material_file where url_md5 in"
            + "<foreach collection=\"md5s\" item=\"m\" open=\"(\" separator=\",\" close=\")\">#{m}</foreach></script>")
    List<OfficialMaterialFile> getListByUrlMd5(@Param("md5s") Collection<String> md5s);
}
