/*
 * Reads and soft-deletes auto-reply rules in vip_auto_reply. The list and count queries share one
 * filter string, so a page and its total are built from the same conditions. The default-reply
 * lookup reaches the rules through the account bindings in vip_auto_reply_wework. Deletion only
 * sets is_deleted and records who changed the row and when.
 */
package com.kuaike.scrm.dal.vip.reply.mapper;

import com.kuaike.scrm.dal.vip.reply.dto.FriendKeywordListParams;
import com.kuaike.scrm.dal.vip.reply.entity.VipAutoReply;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface VipAutoReplyMapper extends Mapper<VipAutoReply> {

    /**
     * Each optional filter is skipped when its parameter is null. Each list opens with null, so an
     * empty collection yields "in (null)", which is valid SQL and matches no row. The nodeIds
     * filter also admits rows created by operatorId, whatever their node.
     */
    String LIST_WHERE = "where biz_id = #{bizId} and relation_type = #{relationType} and is_deleted = 0"
            + "<if test=\"replyType != null\"> and reply_type = #{replyType}</if>"
            + "<if test=\"replyTypes != null\"> and reply_type in (null<foreach collection=\"replyTypes\" item=\"t\">, #{t}</foreach>)</if>"
            + "<if test=\"defaultMsgType != null\"> and request = #{defaultMsgType}</if>"
            + "<if test=\"ids != null\"> and id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</if>"
            + "<if test=\"userIds != null\"> and update_by in (null<foreach collection=\"userIds\" item=\"id\">, #{id}</foreach>)</if>"
            + "<if test=\"updateStartTime != null\"> and update_time &gt;= #{updateStartTime}</if>"
            + "<if test=\"updateEndTime != null\"> and update_time &lt;= #{updateEndTime}</if>"
            + "<if test=\"nodeIds != null\"> and (node_id in (null<foreach collection=\"nodeIds\" item=\"n\">, #{n}</foreach>) or create_by = #{operatorId})</if>";

    /** The enabled or disabled default reply of this type (request) bound to the account. */
    @Select({"select r.* from vip_auto_reply r join vip_auto_reply_wework w on w.auto_reply_id = r.id and w.is_deleted = 0",
            "where w.wework_id = #{weworkId} and r.biz_id = #{bizId} and r.request = #{request}",
            "and r.reply_type = 2 and r.is_deleted = 0 order by r.id desc limit 1"})
    VipAutoReply selectFriendDefaultReply(@Param("weworkId") String weworkId, @Param("bizId") Long bizId,
                                          @Param("request") String request);

    /**
     * Marks the rules deleted and returns the number of rows changed; an empty id collection
     * changes none.
     */
    @Update({"<script>update vip_auto_reply set is_deleted = 1, update_by = #{updateBy}, update_time = #{updateTime}",
            "where id in (null<foreach collection=\"ids\" item=\"id\">, #{id}</foreach>)</script>"})
    int logicDeleteByPrimaryKeys(@Param("ids") Collection<Long> ids, @Param("updateBy") Long updateBy, @Param("updateTime") Date updateTime);

    @Select({"<script>select count(*) from vip_auto_reply", LIST_WHERE, "</script>"})
    int countFriendKeywordReply(FriendKeywordListParams params);

    /**
     * Sorts by update_time, newest first only when timeSort is 1, with id as a tie-break so paging
     * is stable. Without pageDto every match is returned.
     */
    @Select({"<script>select * from vip_auto_reply", LIST_WHERE,
            "order by update_time <choose><when test=\"timeSort != null and timeSort == 1\">desc</when><otherwise>asc</otherwise></choose>, id",
            "<if test=\"pageDto != null\">limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>"})
    List<VipAutoReply> queryFriendKeywordReply(FriendKeywordListParams params);
}
