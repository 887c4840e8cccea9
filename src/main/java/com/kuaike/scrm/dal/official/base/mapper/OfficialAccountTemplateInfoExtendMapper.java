/*
 * Stores the templates synced to an account in official_account_template_info_extend. count and
 * queryList share QUERY_WHERE to page an account's templates by optional title text. delByAppId
 * and batchInsert remove an account's whole set and write a new one.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTemplateInfoExtend;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountTemplateInfoExtendMapper extends Mapper<OfficialAccountTemplateInfoExtend> {

    /**
     * appId is always required. title is a substring filter applied only when non-empty; for
     * example, title order matches any title containing order.
     */
    String QUERY_WHERE = " where app_id = #{appId}<if test=\"title != null and title != ''\"> and title like concat('%', #{title}, '%')</if>";

    @Select("<script>select count(*) from official_account_template_info_extend" + QUERY_WHERE + "</script>")
    int count(@Param("appId") String appId, @Param("title") String title);

    /**
     * Ordered by id and paged only when pageDto is non-null.
     */
    @Select("<script>select * from official_account_template_info_extend" + QUERY_WHERE + " order by id"
            + "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialAccountTemplateInfoExtend> queryList(@Param("appId") String appId, @Param("title") String title,
                                                      @Param("pageDto") PageDto pageDto);

    /**
     * Deletes every synced template of the account and returns the count.
     */
    @Delete("delete from official_account_template_info_extend where app_id = #{appId}")
    int delByAppId(@Param("appId") String appId);

    /**
     * Runs one multi-row insert. batchInsert guards it against an empty list, which would leave
     * values with no rows.
     */
    @Insert("<script>insert into official_account_template_info_extend (app_id, template_id, title, content, example,"
            + " primary_industry, deputy_industry) values <foreach collection=\"list\" item=\"t\" separator=\",\">"
            + "(#{t.appId}, #{t.templateId}, #{t.title}, #{t.content}, #{t.example}, #{t.primaryIndustry}, #{t.deputyIndustry})"
            + "</foreach></script>")
    int insertAll(@Param("list") List<OfficialAccountTemplateInfoExtend> list);

    /**
     * 空列表不写库
     */
    default int batchInsert(List<OfficialAccountTemplateInfoExtend> list) {
        // Returns 0 without touching the database for an empty list; a null list throws
        // NullPointerException.
        return list.isEmpty() ? 0 : insertAll(list);
    }
}
