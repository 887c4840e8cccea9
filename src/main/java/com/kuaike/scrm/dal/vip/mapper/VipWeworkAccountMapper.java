/*
 * Looks up hosted account rows by their string wework id, singly or in batches, optionally within
 * one business, and loads every row joined to wework_user for a cache.
 */
package com.kuaike.scrm.dal.vip.mapper;

import java.util.Collection;
import com.kuaike.scrm.dal.vip.dto.CachedWeworkAccount;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAccount;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkAccountMapper extends Mapper<VipWeworkAccount> {

    /**
     * Reads the whole table with no filter. The left join keeps accounts that have no wework_user
     * row and leaves their user columns null. u.corp_id is returned twice under two labels.
     */
    @Select({"select a.wework_id as wework_digit_id, a.biz_id, a.corp_id as corp_digit_id, a.wework_user_num,",
            "u.wework_user_id, u.corp_id, u.corp_id as corp_id_str",
            "from vip_wework_account a left join wework_user u on u.num = a.wework_user_num"})
    List<CachedWeworkAccount> queryAllForCache();

    /**
     * Not scoped to a business; when several rows match, limit 1 with no order returns whichever
     * row the database finds first.
     */
    @Select("select * from vip_wework_account where wework_id = #{weworkId} limit 1")
    VipWeworkAccount selectByWeworkId(@Param("weworkId") String weworkId);

    @Select("select * from vip_wework_account where biz_id = #{bizId} and wework_id = #{weworkId} limit 1")
    VipWeworkAccount getWeworkAccount(@Param("bizId") Long bizId, @Param("weworkId") String weworkId);

    /**
     * An empty id collection becomes in (null), which matches nothing, so the result is an empty
     * list.
     */
    @Select({"<script>select * from vip_wework_account where wework_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<VipWeworkAccount> queryListByWeworkIds(@Param("ids") Collection<String> weworkIds);

    @Select({"<script>select * from vip_wework_account where biz_id = #{bizId} and wework_id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    List<VipWeworkAccount> queryByWeworkIdsAndBizId(@Param("ids") Collection<String> weworkIds, @Param("bizId") Long bizId);
}
