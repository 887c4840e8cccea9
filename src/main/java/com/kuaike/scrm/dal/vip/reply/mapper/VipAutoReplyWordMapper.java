/*
 * Reads and soft-deletes the keywords of auto-reply rules in vip_auto_reply_word, found by rule id
 * or by part of the keyword.
 */
package com.kuaike.scrm.dal.vip.reply.mapper;

import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReplyWord;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipAutoReplyWordMapper extends Mapper<VipAutoReplyWord> {

    /**
     * Returns the live keywords of all given rules; an empty collection gives "in (null)" and no
     * rows.
     */
    @Select({"<script>select * from vip_auto_reply_word where is_deleted = 0 and auto_reply_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    List<VipAutoReplyWord> selectByAutoReplyIds(@Param("ids") Collection<Long> ids);

    /**
     * Returns the newest live keyword of one rule, or null when it has none.
     */
    @Select("select * from vip_auto_reply_word where auto_reply_id = #{autoReplyId} and is_deleted = 0 order by id desc limit 1")
    VipAutoReplyWord selectByAutoReplyId(@Param("autoReplyId") Long autoReplyId);

    /**
     * Matches substrings: "price" finds rules whose keyword is "price list", and each rule id
     * comes back once.
     */
    @Select("select distinct auto_reply_id from vip_auto_reply_word where is_deleted = 0 and keyword like concat('%', #{keyword}, '%')")
    List<Long> fuzzyQueryAutoReplyIds(@Param("keyword") String keyword);

    @Update({"<script>update vip_auto_reply_word set is_deleted = 1, update_by = #{updateBy}, update_time = #{updateTime}",
            "where auto_reply_id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    int logicDeleteByAutoReplyIds(@Param("ids") Collection<Long> ids, @Param("updateBy") Long updateBy, @Param("updateTime") Date updateTime);
}
