/*
 * Keeps official_account_msg_template rows per bizId and appId. It can read stored template ids or
 * templates by title, delete all of an account's rows or a listed subset, and write a batch with
 * insertOrUpdate. On a duplicate key, insertOrUpdate overwrites biz_id, title, the industries,
 * content, update_by and update_time. It keeps the stored app_id, template_id, create_by and
 * create_time.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMsgTemplate;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMsgTemplateMapper extends Mapper<OfficialAccountMsgTemplate> {

    /**
     * Matches the title exactly and may return several templates, ordered by id.
     */
    @Select("select * from official_account_msg_template where biz_id = #{bizId} and title = #{templateName} order by id")
    List<OfficialAccountMsgTemplate> selectByBizIdAndTemplateName(@Param("bizId") Long bizId, @Param("templateName") String templateName);

    /**
     * Removes every template row of the account within the business and returns how many were
     * deleted.
     */
    @Delete("delete from official_account_msg_template where biz_id = #{bizId} and app_id = #{appId}")
    int delByBizIdAndAppId(@Param("bizId") Long bizId, @Param("appId") String appId);

    @Select("select template_id from official_account_msg_template where biz_id = #{bizId} and app_id = #{appId}")
    List<String> queryExistTemplateIdsByBizIdAndAppId(@Param("bizId") Long bizId, @Param("appId") String appId);

    /**
     * Also scoped to bizId and appId, so the same template ids under another account are
     * untouched. Expects a non-empty templateIds collection.
     */
    @Delete("<script>delete from official_account_msg_template where biz_id = #{bizId} and app_id = #{appId} and template_id in "
            + "<foreach collection=\"templateIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    int delByAppIdAndTemplateIds(@Param("bizId") Long bizId, @Param("appId") String appId,
                                 @Param("templateIds") Collection<String> templateIds);

    /**
     * 按 (app_id, template_id) 新增或更新
     */
    @Insert("<script>insert into official_account_msg_template (biz_id, app_id, template_id, title, primary_industry, deputy_industry,"
            + " content, create_by, create_time, update_by, update_time) values "
            + "<foreach collection=\"list\" item=\"t\" separator=\",\">(#{t.bizId}, #{t.appId}, #{t.templateId}, #{t.title},"
            + " #{t.primaryIndustry}, #{t.deputyIndustry}, #{t.content}, #{t.createBy}, #{t.createTime}, #{t.updateBy}, #{t.updateTime})</foreach>"
            + " on duplicate key update biz_id = values(biz_id), title = values(title), primary_industry = values(primary_industry),"
            + " deputy_industry = values(deputy_industry), content = values(content), update_by = values(update_by),"
            + " update_time = values(update_time)</script>")
    int insertOrUpdate(@Param("list") List<OfficialAccountMsgTemplate> list);
}
