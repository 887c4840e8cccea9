package com.kuaike.scrm.dal.weworktag.mapper;

import com.kuaike.scrm.dal.common.KvRows;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The corps' customer tags (wework_tag).
 */
public interface WeworkTagMapper {

    @Select({"<script>select tag_id as k, name as v from wework_tag where corp_id = #{corpId} and tag_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Map<String, Object>> queryTagRows(@Param("corpId") String corpId, @Param("ids") Collection<String> tagIds);

    default Map<String, String> selectTagIdAndNameByCorpIdAndTagIds(String corpId, Collection<String> tagIds) {
        return KvRows.strings(queryTagRows(corpId, tagIds));
    }
}
