/*
 * Reads WeChat Work members in three scopes: within a corp, within a business, or across all
 * corps. Most lookups key on num; others use the WeChat Work user id or the device digit id. List
 * queries feed default methods that return maps, built either by filling a HashMap or from columns
 * aliased k and v and passed to KvRows. Every in-list opens with '' or null so that an empty
 * collection still gives valid SQL.
 */
package com.kuaike.scrm.dal.wework.mapper;

import com.kuaike.scrm.dal.wework.entity.WeworkUser;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;
import com.kuaike.scrm.dal.common.KvRows;

public interface WeworkUserMapper extends Mapper<WeworkUser> {

    /**
     * Returns whole rows for these WeChat Work user ids in one corp;
     * selectWeworkUserIdAndNumByWeworkUserIds builds on it.
     */
    @Select("<script>select * from wework_user where corp_id = #{corpId} and wework_user_id in ("
            + "''<foreach collection='weworkUserIds' item='it'>, #{it}</foreach>)</script>")
    List<WeworkUser> queryByWeworkUserIds(@Param("corpId") String corpId, @Param("weworkUserIds") Collection<String> weworkUserIds);

    /** Wework user id to the employee's number. */
    default Map<String, String> selectWeworkUserIdAndNumByWeworkUserIds(String corpId, Collection<String> weworkUserIds) {
        Map<String, String> map = new HashMap<>();
        // Later rows overwrite earlier ones with the same user id, and ids with no row are absent
        // from the map.
        queryByWeworkUserIds(corpId, weworkUserIds).forEach(it -> map.put(it.getWeworkUserId(), it.getNum()));
        return map;
    }

    /**
     * Not limited to a corp; returns null when no member has this num.
     */
    @Select("select * from wework_user where num = #{num} limit 1")
    WeworkUser queryWeworkUserByNum(@Param("num") String num);

    /**
     * Not limited to a corp, unlike queryWeworkUsersByNums.
     */
    @Select("<script>select * from wework_user where num in ("
            + "''<foreach collection='nums' item='it'>, #{it}</foreach>)</script>")
    List<WeworkUser> queryInfoListByNums(@Param("nums") List<String> nums);

    /** The members of the corp with these numbers. */
    @Select({"<script>select * from wework_user where corp_id = #{corpId} and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<WeworkUser> queryWeworkUsersByDigitId(@Param("corpId") String corpId, @Param("nums") List<String> nums);

    /**
     * Returns null both when no member matches and when the member has no digit id.
     */
    @Select("select wework_digit_id from wework_user where num = #{num} limit 1")
    String queryWeworkDigitIdByNum(@Param("num") String num);

    /**
     * Returns one member of a corp by WeChat Work user id, or null when absent.
     */
    @Select("select * from wework_user where corp_id = #{corpId} and wework_user_id = #{weworkUserId} limit 1")
    WeworkUser queryWeworkUserInfo(@Param("corpId") String corpId, @Param("weworkUserId") String weworkUserId);

    /**
     * Searches every corp and returns one of the members when several share a digit id.
     */
    @Select("select * from wework_user where wework_digit_id = #{digitId} limit 1")
    WeworkUser queryWeworkUserByDigitId(@Param("digitId") String digitId);

    /**
     * Runs the same query as queryWeworkUsersByNums and queryWeworkUsersByDigitId: whole rows of
     * the corp's members with these nums.
     */
    @Select({"<script>select * from wework_user where corp_id = #{corpId} and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<WeworkUser> getWeworkUserIdsByNum(@Param("corpId") String corpId, @Param("nums") Collection<String> nums);

    @Select({"<script>select * from wework_user where corp_id = #{corpId} and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<WeworkUser> queryWeworkUsersByNums(@Param("corpId") String corpId, @Param("nums") Collection<String> nums);

    /** The members of the business with these numbers that run on a device (have a digit id). */
    @Select({"<script>select * from wework_user where biz_id = #{bizId} and wework_digit_id is not null and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<WeworkUser> queryVipUser(@Param("bizId") Long bizId, @Param("nums") Collection<String> nums);

    /**
     * Gives each member's name by num, within the corp, from the k and v columns.
     */
    @Select({"<script>select num as k, name as v from wework_user where corp_id = #{corpId} and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<Map<String, Object>> queryNameRows(@Param("corpId") String corpId, @Param("nums") Collection<String> nums);

    default Map<String, String> queryWeworkUserNameMapByNums(String corpId, Collection<String> nums) {
        return KvRows.strings(queryNameRows(corpId, nums));
    }

    /**
     * Filters by business rather than corp; the status values go to KvRows.ints for the integer
     * map.
     */
    @Select({"<script>select num as k, status as v from wework_user where biz_id = #{bizId} and num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<Map<String, Object>> queryStatusRows(@Param("bizId") Long bizId, @Param("nums") Collection<String> nums);

    default Map<String, Integer> queryUserStatus(Long bizId, Collection<String> nums) {
        return KvRows.ints(queryStatusRows(bizId, nums));
    }

    /**
     * Keyed by WeChat Work user id with the num as the value, within one corp.
     */
    @Select({"<script>select wework_user_id as k, num as v from wework_user where corp_id = #{corpId} and wework_user_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<Map<String, Object>> queryNumRows(@Param("corpId") String corpId, @Param("ids") Collection<String> weworkUserIds);

    /** The number of each member, by WeChat Work user id. */
    default Map<String, String> queryUserNumIdMap(String corpId, Collection<String> weworkUserIds) {
        return KvRows.strings(queryNumRows(corpId, weworkUserIds));
    }

    /**
     * Searches all corps, so a num held in two corps yields two rows for the same key.
     */
    @Select({"<script>select num as k, wework_digit_id as v from wework_user where num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<Map<String, Object>> queryDigitIdRows(@Param("nums") Collection<String> nums);

    default Map<String, String> queryDigitIdMapByNum(Collection<String> nums) {
        return KvRows.strings(queryDigitIdRows(nums));
    }
}
