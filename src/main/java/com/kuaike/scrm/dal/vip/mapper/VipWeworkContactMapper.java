/*
 * Queries friend rows keyed by account wework id and contact id. It offers single lookups with or
 * without deleted rows, batch lookups over account and contact lists, and a per-account friend
 * count built from grouped k/v rows through KvRows.ints.
 */
package com.kuaike.scrm.dal.vip.mapper;

import com.kuaike.scrm.dal.common.KvRows;
import java.util.Map;
import java.util.List;
import java.util.Collection;
import com.kuaike.scrm.dal.vip.entity.VipWeworkContact;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkContactMapper extends Mapper<VipWeworkContact> {

    /**
     * Returns only an active row and needs an exact corp match; returns null if there is none.
     */
    @Select({"select * from vip_wework_contact where wework_id = #{weworkId} and contact_id = #{contactId}",
            "and corp_id = #{corpId} and biz_id = #{bizId} and is_deleted = 0 limit 1"})
    VipWeworkContact getContact(@Param("weworkId") String weworkId, @Param("contactId") String contactId,
                                @Param("corpId") String corpId, @Param("bizId") Long bizId);

    /**
     * Unlike getContact, this ignores corp_id and is_deleted, so it also finds a friend that was
     * deleted.
     */
    @Select({"select * from vip_wework_contact where wework_id = #{weworkId} and contact_id = #{contactId}",
            "and biz_id = #{bizId} limit 1"})
    VipWeworkContact queryByWeworkIdAndContactId(@Param("weworkId") String weworkId, @Param("contactId") String contactId,
                                                 @Param("bizId") Long bizId);

    /**
     * Grouped by account, so an account with no active friend produces no row. For ids A and B
     * where only A has 3 friends, the result holds just A with 3.
     */
    @Select({"<script>select wework_id as k, count(*) as v from vip_wework_contact where biz_id = #{bizId} and is_deleted = 0",
            "and wework_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) group by wework_id</script>"})
    List<Map<String, Object>> queryExternalCountRows(@Param("bizId") Long bizId, @Param("ids") Collection<String> weworkIds);

    /** How many friends (not deleted) each account has. */
    default Map<String, Integer> queryExternalCountListByWeworkIds(Long bizId, Collection<String> weworkIds) {
        return KvRows.ints(queryExternalCountRows(bizId, weworkIds));
    }

    /**
     * Matches every pairing of the two lists, deleted rows included. If either list is empty, its
     * in (null) clause matches nothing.
     */
    @Select({"<script>select * from vip_wework_contact where biz_id = #{bizId} and wework_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>) and contact_id in (null<foreach collection=\"cids\" item=\"c\">, #{c}</foreach>)</script>"})
    List<VipWeworkContact> queryByWeworkIdsAndContactIds(@Param("bizId") Long bizId, @Param("ids") Collection<String> weworkIds,
                                                         @Param("cids") Collection<String> contactIds);

    /**
     * Works like queryByWeworkIdsAndContactIds for a single account, and deleted rows are not
     * filtered out.
     */
    @Select({"<script>select * from vip_wework_contact where biz_id = #{bizId} and wework_id = #{weworkId} and contact_id in (null<foreach collection=\"cids\" item=\"c\">, #{c}</foreach>)</script>"})
    List<VipWeworkContact> queryContactCorpInfo(@Param("bizId") Long bizId, @Param("weworkId") String weworkId,
                                                @Param("cids") Collection<String> contactIds);
}
