/*
 * Manages the accounts a business has opened. Active rows carry is_deleted = 0 and are
 * soft-deleted by setting it to 1, either by id or by corp and user number. The reads join
 * wework_user and wework_corp for display. The batch writes are default methods that issue one
 * generic tk.mybatis statement per element.
 */
package com.kuaike.scrm.dal.vip.mapper;

import org.apache.ibatis.annotations.Update;
import java.util.Collection;
import com.kuaike.scrm.dal.vip.dto.VipUserDto;
import com.kuaike.scrm.dal.vip.entity.VipWeworkAuthorizeAccount;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface VipWeworkAuthorizeAccountMapper extends Mapper<VipWeworkAuthorizeAccount> {

    /**
     * Returns only active rows of the business. The left join leaves wework_digit_id null for a
     * number with no wework_user row, and an empty nums list matches nothing.
     */
    @Select({"<script>select a.wework_user_num, u.wework_digit_id from vip_wework_authorize_account a",
            "left join wework_user u on u.num = a.wework_user_num",
            "where a.biz_id = #{bizId} and a.is_deleted = 0 and a.wework_user_num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    List<VipUserDto> batchQueryByWeworkNums(@Param("bizId") Long bizId, @Param("nums") List<String> weworkUserNums);

    /** Every account the business opened, cancelled ones too. */
    @Select("select * from vip_wework_authorize_account where biz_id = #{bizId}")
    List<VipWeworkAuthorizeAccount> queryAuthAccount(@Param("bizId") Long bizId);

    /**
     * insertSelective skips null properties, so column defaults apply. An empty list does nothing,
     * and a null list throws NullPointerException.
     */
    default void batchInsert(List<VipWeworkAuthorizeAccount> accounts) {
        accounts.forEach(this::insertSelective);
    }

    /**
     * Updates each row by primary key and writes only its non-null properties, so a field cannot
     * be cleared to null this way.
     */
    default void batchUpdate(List<VipWeworkAuthorizeAccount> accounts) {
        accounts.forEach(this::updateByPrimaryKeySelective);
    }

    /**
     * Soft delete: the rows stay in the table with is_deleted = 1 and the operator recorded;
     * returns how many rows changed.
     */
    @Update({"<script>update vip_wework_authorize_account set is_deleted = 1, update_by = #{userId}, update_time = now()",
            "where id in (null<foreach collection=\"ids\" item=\"i\">, #{i}</foreach>)</script>"})
    int batchDel(@Param("userId") Long userId, @Param("ids") Collection<Long> ids);

    /**
     * An empty or null userName lists every active account. Otherwise the name is matched as a
     * substring, so 'an' matches 'Dan'. Corp and user columns are null where the joins find
     * nothing, and rows come in id order.
     */
    @Select({"<script>select a.wework_user_num, u.wework_digit_id, u.name as wework_user_name, u.avatar, u.vcode, a.end_time,",
            "c.name as corp_name from vip_wework_authorize_account a left join wework_user u on u.num = a.wework_user_num",
            "left join wework_corp c on c.corp_id = a.corp_id where a.biz_id = #{bizId} and a.is_deleted = 0",
            "<if test=\"userName != null and userName != ''\"> and u.name like concat('%', #{userName}, '%')</if>",
            "order by a.id</script>"})
    List<VipUserDto> queryOpenVipList(@Param("bizId") Long bizId, @Param("userName") String userName);

    /**
     * Returns null when the member has no active account in that business.
     */
    @Select("select * from vip_wework_authorize_account where biz_id = #{bizId} and wework_user_num = #{num} and is_deleted = 0 limit 1")
    VipWeworkAuthorizeAccount queryOpenVipUser(@Param("bizId") Long bizId, @Param("num") String weworkUserNum);

    /**
     * Keyed by the row's num and not filtered on is_deleted, so cancelled rows are updated too;
     * update_by is left unchanged.
     */
    @Update("update vip_wework_authorize_account set online = #{online}, update_time = now() where num = #{num}")
    int updateOnline(@Param("num") String num, @Param("online") Integer online);

    /** The open accounts of the corp whose end time has passed. */
    @Select("select * from vip_wework_authorize_account where corp_id = #{corpId} and is_deleted = 0 and end_time < now()")
    List<VipWeworkAuthorizeAccount> queryExpiredAccount(@Param("corpId") String corpId);

    /**
     * Soft-deletes the corp's rows for the given user numbers whatever their current state and
     * records no operator; an empty collection changes nothing.
     */
    @Update({"<script>update vip_wework_authorize_account set is_deleted = 1, update_time = now()",
            "where corp_id = #{corpId} and wework_user_num in (null<foreach collection=\"nums\" item=\"n\">, #{n}</foreach>)</script>"})
    int resetAuthAccount(@Param("corpId") String corpId, @Param("nums") Collection<String> weworkUserNums);
}
