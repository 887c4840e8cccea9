/*
 * Reads external contacts of a corp in pages, by contact id or by device digit id, and writes back
 * customer numbers and digit ids. Several default methods turn list queries into maps for callers.
 * It also queries wework_contact_relation, to match a member's contact by a remark mobile and to
 * check which customer numbers are already bound.
 */
package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.wework.entity.WeworkContact;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;
import com.kuaike.scrm.dal.common.KvRows;
import com.kuaike.scrm.dal.wework.dto.TelContactRelation;
import java.util.Set;
import org.apache.ibatis.annotations.Update;

public interface WeworkContactMapper extends Mapper<WeworkContact> {

    /**
     * Ordered by id so that consecutive offsets walk the table without overlap as long as no rows
     * are added.
     */
    @Select("select * from wework_contact where corp_id = #{corpId} order by id limit #{pageDto.offset}, #{pageDto.pageSize}")
    List<WeworkContact> contactPage(@Param("corpId") String corpId, @Param("pageDto") PageDto pageDto);

    /** Writes back the customer numbers given to the rows. */
    default void batchUpdateCustomer(List<WeworkContact> list) {
        // Runs one update per row through the generic mapper, writing only non-null fields, so
        // each row must carry its id.
        list.forEach(this::updateByPrimaryKeySelective);
    }

    /**
     * The leading '' keeps the in-list valid when contactIds is empty.
     */
    @Select("<script>select * from wework_contact where corp_id = #{corpId} and contact_id in ("
            + "''<foreach collection='contactIds' item='it'>, #{it}</foreach>)</script>")
    List<WeworkContact> queryWeworkContactList(@Param("corpId") String corpId, @Param("contactIds") Collection<String> contactIds);

    @Select("select * from wework_contact where corp_id = #{corpId} and contact_id = #{contactId} limit 1")
    WeworkContact queryContactByContactId(@Param("corpId") String corpId, @Param("contactId") String contactId);

    /** Contact id to name. */
    default Map<String, String> queryContactNameMap(String corpId, Collection<String> contactIds) {
        Map<String, String> map = new HashMap<>();
        // When two rows share a contact id, the later row's name wins.
        queryWeworkContactList(corpId, contactIds).forEach(it -> map.put(it.getContactId(), it.getName()));
        return map;
    }

    /**
     * Works like queryContactByContactId but also filters by business id.
     */
    @Select("select * from wework_contact where biz_id = #{bizId} and corp_id = #{corpId} and contact_id = #{contactId}"
            + " limit 1")
    WeworkContact queryWeworkContact(@Param("bizId") Long bizId, @Param("corpId") String corpId,
                                     @Param("contactId") String contactId);

    /**
     * The columns are aliased k and v for KvRows, which queryContactIdByWeworkDigitId uses to
     * build its map.
     */
    @Select({"<script>select wework_digit_id as k, contact_id as v from wework_contact where biz_id = #{bizId} and wework_digit_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Map<String, Object>> queryContactIdRows(@Param("bizId") Long bizId, @Param("ids") Collection<String> digitIds);

    /** The contact id of each device digit id. */
    default Map<String, String> queryContactIdByWeworkDigitId(Long bizId, Collection<String> digitIds) {
        return KvRows.strings(queryContactIdRows(bizId, digitIds));
    }

    /**
     * remark_mobiles is a comma-separated list, so mobile "b" matches "a,b". Among live relations
     * the earliest added wins, and null comes back when none match.
     */
    @Select({"select contact_id, add_time from wework_contact_relation where corp_id = #{corpId} and wework_user_id = #{weworkUserId}",
            "and find_in_set(#{mobile}, remark_mobiles) and is_deleted = 0 order by add_time limit 1"})
    TelContactRelation selectByCorpIdWeworkUserIdAndMobile(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId,
                                                           @Param("mobile") String mobile);

    /** Of these customers, those bound to a contact of the corp (of the member, when one is given). */
    @Select({"<script>select distinct c.customer_num from wework_contact c",
            "<if test=\"weworkUserId != null\"> join wework_contact_relation r on r.corp_id = c.corp_id and r.contact_id = c.contact_id and r.wework_user_id = #{weworkUserId}</if>",
            "where c.corp_id = #{corpId} and c.customer_num in (null<foreach collection=\"nums\" item=\"i\">, #{i}</foreach>)</script>"})
    Set<String> selectCustomerNumHasBinded(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId,
                                           @Param("nums") Collection<String> customerNums);

    /**
     * Returns the rows changed, which is zero when the contact is not stored.
     */
    @Update("update wework_contact set wework_digit_id = #{digitId} where corp_id = #{corpId} and contact_id = #{contactId}")
    int setWeworkDigitId(@Param("corpId") String corpId, @Param("contactId") String contactId, @Param("digitId") String digitId);
}
