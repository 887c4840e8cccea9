/*
 * Searches and writes official_account_tag. queryList and count share QUERY_WHERE over a
 * TagQueryParam, so the total matches the pages, and saveAll inserts a batch in one statement.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.dto.TagQueryParam;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountTag;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountTagMapper extends Mapper<OfficialAccountTag> {

    /**
     * Each condition applies only when set. tagNames matches whole descriptions while query
     * matches any part, and both can apply together: tagNames [vip] with query v keeps only the
     * tag vip.
     */
    String QUERY_WHERE = "<where>"
            + "<if test=\"param.bizId != null\"> and biz_id = #{param.bizId}</if>"
            + "<if test=\"param.tagNames != null and param.tagNames.size > 0\"> and description in "
            + "<foreach collection=\"param.tagNames\" item=\"name\" open=\"(\" separator=\",\" close=\")\">#{name}</foreach></if>"
            + "<if test=\"param.query != null and param.query != ''\"> and description like concat('%', #{param.query}, '%')</if>"
            + "</where>";

    /**
     * Newest first by id; paged only when pageDto is given.
     */
    @Select("<script>select * from official_account_tag" + QUERY_WHERE + " order by id desc"
            + "<if test=\"param.pageDto != null\"> limit #{param.pageDto.offset}, #{param.pageDto.pageSize}</if></script>")
    List<OfficialAccountTag> queryList(@Param("param") TagQueryParam param);

    @Select("<script>select count(*) from official_account_tag" + QUERY_WHERE + "</script>")
    int count(@Param("param") TagQueryParam param);

    /**
     * create_time comes from the database clock, and the list must be non-empty.
     */
    @Insert("<script>insert into official_account_tag (biz_id, corp_id, description, creator_id, create_time) values "
            + "<foreach collection=\"list\" item=\"t\" separator=\",\">(#{t.bizId}, #{t.corpId}, #{t.description}, #{t.creatorId}, now())</foreach></script>")
    int saveAll(@Param("list") List<OfficialAccountTag> list);
}
