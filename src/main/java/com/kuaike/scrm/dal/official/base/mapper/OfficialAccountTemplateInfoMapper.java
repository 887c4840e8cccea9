/*
 * Resolves and stores, per appId, the private template id that stands for a public template code
 * in official_account_template_info. getByTemplateCode reads one code, and getByTemplateCodes
 * reads a batch, turning the rows of selectByTemplateCodes into a code-to-id map. Both writes
 * build on UPSERT_COLUMNS and ON_DUPLICATE, so the single and batch upserts overwrite the same
 * columns.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateInfo;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountTemplateInfoMapper extends Mapper<OfficialAccountTemplateInfo> {

    /**
     * Ends with values, so either one row tuple or a foreach of tuples can follow.
     */
    String UPSERT_COLUMNS = "insert into official_account_template_info (biz_id, corp_id, app_id, public_template_code, template_id) values ";

    /**
     * On a duplicate key, biz_id, corp_id and template_id take the new values while app_id and
     * public_template_code stay as stored.
     */
    String ON_DUPLICATE = " on duplicate key update biz_id = values(biz_id), corp_id = values(corp_id), template_id = values(template_id)";

    /**
     * 公众号上某公共模板编号对应的私有模板id
     */
    @Select("select template_id from official_account_template_info where app_id = #{appId}"
            + " and public_template_code = #{publicTemplateCode} limit 1")
    String getByTemplateCode(@Param("appId") String appId, @Param("publicTemplateCode") String publicTemplateCode);

    /**
     * Expects a non-empty codes collection; codes with no row are simply absent from the result.
     */
    @Select("<script>select * from official_account_template_info where app_id = #{appId} and public_template_code in "
            + "<foreach collection=\"codes\" item=\"code\" open=\"(\" separator=\",\" close=\")\">#{code}</foreach></script>")
    List<OfficialAccountTemplateInfo> selectByTemplateCodes(@Param("appId") String appId, @Param("codes") Collection<String> publicTemplateCodes);

    /**
     * 公共模板编号 -> 私有模板id
     */
    default Map<String, String> getByTemplateCodes(String appId, Collection<String> publicTemplateCodes) {
        Map<String, String> result = new HashMap<>();
        // If two rows share a code, the later one in result order wins the entry. Codes without a
        // row get no key, so get returns null for them.
        selectByTemplateCodes(appId, publicTemplateCodes).forEach(t -> result.put(t.getPublicTemplateCode(), t.getTemplateId()));
        return result;
    }

    /**
     * 按 (app_id, public_template_code) 新增或更新
     */
    @Insert(UPSERT_COLUMNS + "(#{t.bizId}, #{t.corpId}, #{t.appId}, #{t.publicTemplateCode}, #{t.templateId})" + ON_DUPLICATE)
    int saveOrUpdate(@Param("t") OfficialAccountTemplateInfo templateInfo);

    /**
     * Batch form of saveOrUpdate in one statement; the list must be non-empty.
     */
    @Insert("<script>" + UPSERT_COLUMNS + "<foreach collection=\"list\" item=\"t\" separator=\",\">"
            + "(#{t.bizId}, #{t.corpId}, #{t.appId}, #{t.publicTemplateCode}, #{t.templateId})</foreach>" + ON_DUPLICATE + "</script>")
    int saveAll(@Param("list") List<OfficialAccountTemplateInfo> list);
}
