/*
 * Stores and translates the mapping between external contact ids and their digit ids. Rows are
 * upserted. The two batch reads return k/v rows that KvRows.strings turns into maps, either digit
 * id to contact id within a business or contact id to digit id within a corp.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.common.KvRows;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContactDigitId;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import tk.mybatis.mapper.common.Mapper;

/**
 * The device digit ids of external contacts (vip_wework_contact_digit_id).
 */
public interface VipWeworkContactDigitIdMapper extends Mapper<VipWeworkContactDigitId> {

    /**
     * A MySQL upsert: when a unique key already holds the row, only wework_digit_id and
     * update_time are overwritten. num, biz_id and create_time therefore keep the values of the
     * first insert.
     */
    @org.apache.ibatis.annotations.Insert({"insert into vip_wework_contact_digit_id(num, biz_id, corp_id, contact_id, wework_digit_id, create_time, update_time)",
            "values (#{num}, #{bizId}, #{corpId}, #{contactId}, #{weworkDigitId}, #{createTime}, #{updateTime})",
            "on duplicate key update wework_digit_id = values(wework_digit_id), update_time = values(update_time)"})
    int insertOrUpdate(VipWeworkContactDigitId record);

    /**
     * The columns are labelled k and v, so every row map has the same two keys. Digit ids with no
     * row are absent from the result.
     */
    @Select({"<script>select wework_digit_id as k, contact_id as v from vip_wework_contact_digit_id where biz_id = #{bizId} and wework_digit_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Map<String, Object>> queryContactIdRows(@Param("bizId") Long bizId, @Param("ids") Collection<String> digitIds);

    default Map<String, String> queryContactIdMapByDigitId(Long bizId, Collection<String> digitIds) {
        return KvRows.strings(queryContactIdRows(bizId, digitIds));
    }

    /**
     * Scoped by corp_id, whereas the reverse lookup is scoped by biz_id.
     */
    @Select({"<script>select contact_id as k, wework_digit_id as v from vip_wework_contact_digit_id where corp_id = #{corpId} and contact_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Map<String, Object>> queryDigitIdRows(@Param("corpId") String corpId, @Param("ids") Collection<String> contactIds);

    default Map<String, String> queryDigitIdMapByContactId(String corpId, Collection<String> contactIds) {
        return KvRows.strings(queryDigitIdRows(corpId, contactIds));
    }
}
