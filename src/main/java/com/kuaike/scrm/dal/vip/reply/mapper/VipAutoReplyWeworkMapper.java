/*
 * Keeps the bindings between auto-reply rules and hosted accounts in vip_auto_reply_wework.
 * Callers insert bindings in batch, look them up by rule or by account, and soft-delete them by
 * rule or by binding id. Before binding, they check that no account is already bound to another
 * live rule with the same keyword or default-message type. These conflict checks join the rule
 * table, so bindings of deleted rules are ignored. Their id argument leaves out the rule being
 * edited, and a null id checks against every rule.
 */
package com.kuaike.scrm.dal.vip.reply.mapper;

import com.kuaike.scrm.dal.vip.reply.dto.ExistFriendKeywordDto;
import com.kuaike.scrm.dal.vip.reply.dto.VipAutoReplyWeworkNickNameDto;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWework;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipAutoReplyWeworkMapper extends Mapper<VipAutoReplyWework> {

    /**
     * Returns only live bindings; an empty id collection becomes "in (null)" and returns no row.
     */
    @Select({"<script>select * from vip_auto_reply_wework where is_deleted = 0 and auto_reply_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<VipAutoReplyWework> selectByAutoReplyIds(@Param("ids") Collection<Long> ids);

    /** The number of accounts still bound to each of these replies; replies with none are left out. */
    default Map<Long, Integer> queryExistCount(Collection<Long> ids) {
        // Counts one per binding row: rows for rules 7, 7 and 9 give {7=2, 9=1}.
        Map<Long, Integer> counts = new HashMap<>();
        for (VipAutoReplyWework it : selectByAutoReplyIds(ids)) {
            counts.merge(it.getAutoReplyId(), 1, Integer::sum);
        }
        return counts;
    }

    /**
     * Builds one multi-row insert for the whole list and returns the number of rows inserted; id
     * and is_deleted are not written here.
     */
    @Insert({"<script>insert into vip_auto_reply_wework (biz_id, num, auto_reply_id, wework_id, type, create_by, update_by,",
            "create_time, update_time) values <foreach collection=\"list\" item=\"it\" separator=\",\">(#{it.bizId}, #{it.num},",
            "#{it.autoReplyId}, #{it.weworkId}, #{it.type}, #{it.createBy}, #{it.updateBy}, #{it.createTime}, #{it.updateTime})",
            "</foreach></script>"})
    int batchInsert(@Param("list") List<VipAutoReplyWework> list);

    /** Bindings of these accounts to other live replies of the type with this request (default message type). */
    @Select({"<script>select w.*",
            "from vip_auto_reply_wework w join vip_auto_reply r on r.id = w.auto_reply_id and r.is_deleted = 0",
            "where w.is_deleted = 0 and r.biz_id = #{bizId} and r.reply_type = #{replyType} and r.relation_type = #{relationType}",
            "and r.request = #{request} and w.wework_id in (null<foreach collection=\"weworkIds\" item=\"wid\">, #{wid}</foreach>) <if test=\"id != null\">and r.id != #{id}</if></script>"})
    List<VipAutoReplyWework> queryExistFriendDefaultReply(@Param("request") String request, @Param("weworkIds") List<String> weworkIds,
                                                          @Param("id") Long id, @Param("replyType") int replyType,
                                                          @Param("relationType") int relationType, @Param("bizId") Long bizId);

    /** Bindings of these accounts to other live replies of the type with this keyword. */
    @Select({"<script>select w.auto_reply_id, w.id as auto_reply_wework_id",
            "from vip_auto_reply_wework w join vip_auto_reply r on r.id = w.auto_reply_id and r.is_deleted = 0",
            "join vip_auto_reply_word k on k.auto_reply_id = r.id and k.is_deleted = 0",
            "where w.is_deleted = 0 and r.biz_id = #{bizId} and r.reply_type = #{replyType} and r.relation_type = #{relationType}",
            "and k.keyword = #{keyword} and w.wework_id in (null<foreach collection=\"weworkIds\" item=\"wid\">, #{wid}</foreach>) <if test=\"id != null\">and r.id != #{id}</if></script>"})
    List<ExistFriendKeywordDto> queryExistFriendKeywords(@Param("keyword") String keyword, @Param("weworkIds") List<String> weworkIds,
                                                         @Param("id") Long id, @Param("replyType") int replyType,
                                                         @Param("relationType") int relationType, @Param("bizId") Long bizId);

    /**
     * Returns all live bindings of one account, across every rule and business.
     */
    @Select("select * from vip_auto_reply_wework where wework_id = #{weworkId} and is_deleted = 0")
    List<VipAutoReplyWework> queryByWeworkId(@Param("weworkId") String weworkId);

    /**
     * The left join matches wework_id against the member's digit id, so a binding whose account
     * has no wework_user row still comes back, with a null number and name.
     */
    @Select({"<script>select w.*, u.num as wework_user_num, u.name from vip_auto_reply_wework w",
            "left join wework_user u on u.wework_digit_id = w.wework_id where w.is_deleted = 0 and w.auto_reply_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<VipAutoReplyWeworkNickNameDto> queryByReplyIds(@Param("ids") Collection<Long> ids);

    /**
     * Soft-deletes every binding of the given rules, stamping the updater and the time, and
     * returns the rows changed.
     */
    @Update({"<script>update vip_auto_reply_wework set is_deleted = 1, update_by = #{updateBy}, update_time = #{updateTime}",
            "where auto_reply_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    int logicDeleteByAutoReplyIds(@Param("ids") Collection<Long> ids, @Param("updateBy") Long updateBy, @Param("updateTime") Date updateTime);

    /**
     * Does the same soft delete but selects bindings by their own id, so single bindings can be
     * removed while the rule's other bindings stay.
     */
    @Update({"<script>update vip_auto_reply_wework set is_deleted = 1, update_by = #{updateBy}, update_time = #{updateTime}",
            "where id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    int logicDeleteByPrimaryKeys(@Param("ids") Collection<Long> ids, @Param("updateBy") Long updateBy, @Param("updateTime") Date updateTime);
}
