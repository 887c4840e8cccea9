/*
 * Resolves label ids to names: queryLabelRows returns k/v rows, and queryLabelNameByIds folds them
 * into a map with KvRows.strings.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.common.KvRows;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * The labels the hosted accounts report (vip_wework_label).
 */
public interface VipWeworkLabelMapper {

    /**
     * Not scoped to a business or corp. Ids with no label row are simply absent from the map.
     */
    @Select({"<script>select label_id as k, name as v from vip_wework_label where label_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Map<String, Object>> queryLabelRows(@Param("ids") Collection<String> ids);

    default Map<String, String> queryLabelNameByIds(Collection<String> ids) {
        return KvRows.strings(queryLabelRows(ids));
    }
}
