/*
 * Reads a business's smart-push recommendations in three ways: a newest-first page, the total for
 * that page, and a lookup by graph id. queryList and count share one where clause, so a page and
 * its total agree.
 */
package com.kuaike.scrm.dal.official.smartPush.mapper;

import com.kuaike.scrm.dal.official.smartPush.dto.RecommendQueryParam;
import com.kuaike.scrm.dal.official.smartPush.entity.OfficialWiseRecommend;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialWiseRecommendMapper extends Mapper<OfficialWiseRecommend> {

    /**
     * A blank query drops the theme filter. A null pageDto returns every row; otherwise offset 20
     * with pageSize 10 gives the 21st to 30th newest.
     */
    @Select("<script>select * from official_wise_recommend where is_del = 0 and biz_id = #{bizId} and app_id in <foreach collection='appIds' item='it' open='(' separator=',' close=')'>#{it}</foreach><if test='query != null and query != \"\"'> and theme like concat('%', #{query}, '%')</if> order by id desc<if test='pageDto != null'> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialWiseRecommend> queryList(RecommendQueryParam param);

    @Select("<script>select count(*) from official_wise_recommend where is_del = 0 and biz_id = #{bizId} and app_id in <foreach collection='appIds' item='it' open='(' separator=',' close=')'>#{it}</foreach><if test='query != null and query != \"\"'> and theme like concat('%', #{query}, '%')</if></script>")
    int count(RecommendQueryParam param);

    /**
     * Applies no is_del filter, unlike the two queries above.
     */
    @Select("select * from official_wise_recommend where graph_id = #{graphId} limit 1")
    OfficialWiseRecommend getByGraphId(@Param("graphId") Long graphId);
}
