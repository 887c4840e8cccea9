/*
 * Looks up a corp's tags by tag id, either as rows or as a tag id to name map, on top of
 * tk.mybatis's generic CRUD.
 */
package com.kuaike.scrm.dal.weworkTag.mapper;

import com.kuaike.scrm.dal.weworkTag.entity.WeworkTag;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface WeworkTagMapper extends Mapper<WeworkTag> {

    /**
     * Expects a non-empty tagIds, because the foreach emits the open and close brackets itself;
     * the map method below checks that before calling.
     */
    @Select("<script>select * from wework_tag where corp_id = #{corpId} and tag_id in "
            + "<foreach collection=\"tagIds\" item=\"id\" open=\"(\" separator=\",\" close=\")\">#{id}</foreach></script>")
    List<WeworkTag> selectByCorpIdAndTagIds(@Param("corpId") String corpId, @Param("tagIds") Collection<String> tagIds);

    /**
     * 企业下标签id -> 标签名; 未知的id不在结果中
     */
    default Map<String, String> selectTagIdAndNameByCorpIdAndTagIds(String corpId, Collection<String> tagIds) {
        Map<String, String> result = new HashMap<>();
        // Null or empty ids return the empty map without any query, which also keeps the IN list
        // of selectByCorpIdAndTagIds from being empty.
        if (tagIds == null || tagIds.isEmpty()) {
            return result;
        }
        // If two rows share a tag id, the later row's name wins, e.g. rows (t1, A) then (t1, B)
        // give {t1=B}.
        selectByCorpIdAndTagIds(corpId, tagIds).forEach(t -> result.put(t.getTagId(), t.getName()));
        return result;
    }

    /**
     * Same result as selectTagIdAndNameByCorpIdAndTagIds, under a shorter name.
     */
    default Map<String, String> queryTagIdAndName(String corpId, Collection<String> tagIds) {
        return selectTagIdAndNameByCorpIdAndTagIds(corpId, tagIds);
    }
}
