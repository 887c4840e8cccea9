/*
 * Looks up official_account_material_file rows of an account by url_md5. getByUrlMd5 returns one
 * row for a given m_type, and getListByUrlMd5 returns every row for a batch of digests.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMaterialFile;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMaterialFileMapper extends Mapper<OfficialAccountMaterialFile> {

    /**
     * The latest upload of the file to the account as this type.
     */
    @Select("select * from official_account_material_file where url_md5 = #{urlMd5} and app_id = #{appId}"
            + " and m_type = #{mType} order by id desc limit 1")
    OfficialAccountMaterialFile getByUrlMd5(@Param("urlMd5") String urlMd5, @Param("appId") String appId,
                                            @Param("mType") String mType);

    /**
     * Matches any m_type and may return several rows per digest, including repeated uploads.
     * Expects a non-empty md5s collection.
     */
    @Select("<script>select * from official_account_material_file where app_id = #{appId} and url_md5 in"
            + "<foreach collection=\"md5s\" item=\"m\" open=\"(\" separator=\",\" close=\")\">#{m}</foreach></script>")
    List<OfficialAccountMaterialFile> getListByUrlMd5(@Param("md5s") Collection<String> md5s, @Param("appId") String appId);
}
