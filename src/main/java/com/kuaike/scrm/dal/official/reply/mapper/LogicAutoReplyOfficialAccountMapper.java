/*
 * Reads auto-replies through their account links. Every query joins logic_auto_reply to its live
 * links, so each row stands for one reply on one account. queryCommonList and countCommonList
 * repeat the same where text, and a change to one must be made to both.
 */
package com.kuaike.scrm.dal.official.reply.mapper;

import com.kuaike.scrm.dal.official.reply.dto.AutoReplyQueryParam;
import com.kuaike.scrm.dal.official.reply.dto.CommonAutoReplyDto;
import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReplyOfficialAccount;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface LogicAutoReplyOfficialAccountMapper extends Mapper<LogicAutoReplyOfficialAccount> {

    /**
     * Inner join with a.is_deleted = 0 in the on clause, so a reply whose links are all deleted is
     * not returned at all.
     */
    String COMMON_FROM = " from logic_auto_reply r join logic_auto_reply_official_account a on a.auto_reply_id = r.id and a.is_deleted = 0";

    /**
     * Selects official_account_id as app_id so it lands in the appId field of CommonAutoReplyDto.
     */
    String COMMON = "select r.id, r.biz_id, r.corp_id, r.relation_type, r.reply_type, r.message, a.official_account_id as app_id,"
            + " r.create_by, r.update_by, r.create_time, r.update_time"
            + COMMON_FROM;

    /**
     * Soft-deletes every link of one reply and returns how many links changed.
     */
    @Update("update logic_auto_reply_official_account set is_deleted = 1, update_by = #{operatorId} where auto_reply_id = #{autoReplyId}")
    int logicDeleteByAutoReplyId(@Param("autoReplyId") Long autoReplyId, @Param("operatorId") Long operatorId);

    /**
     * When the reply has several accounts, limit 1 keeps one row, and which account's appId comes
     * back is not defined. Returns null when the reply is deleted or has no live link.
     */
    @Select(COMMON + " where r.id = #{id} and r.is_deleted = 0 limit 1")
    CommonAutoReplyDto getCommonAutoReplyById(@Param("id") Long id);

    /**
     * The live auto-replies of a relation and reply type, of one account or of several.
     */
    @Select("<script>" + COMMON + "<where> r.is_deleted = 0 and r.relation_type = #{q.relationType} and r.reply_type = #{q.replyType}"
            + "<if test=\"q.bizId != null\"> and r.biz_id = #{q.bizId}</if>"
            + "<if test=\"q.appId != null and q.appId != ''\"> and a.official_account_id = #{q.appId}</if>"
            + "<if test=\"q.appIds != null and q.appIds.size() > 0\"> and a.official_account_id in"
            + "<foreach collection=\"q.appIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></if>" + "</where>"
            + " order by r.id <if test=\"q.sort == 'asc'\">asc</if><if test=\"q.sort != 'asc'\">desc</if>"
            + "<if test=\"q.pageDto != null\"> limit #{q.pageDto.offset}, #{q.pageDto.pageSize}</if>" + "</script>")
    List<CommonAutoReplyDto> queryCommonList(@Param("q") AutoReplyQueryParam query);

    /**
     * Counts link rows rather than replies under queryCommonList's filters, so a reply on two
     * matching accounts counts twice. relationType and replyType are always compared, so a null in
     * either matches no row. When appId and appIds are both given, both conditions must hold.
     */
    @Select("<script>select count(*)" + COMMON_FROM + "<where> r.is_deleted = 0 and r.relation_type = #{q.relationType} and r.reply_type = #{q.replyType}"
            + "<if test=\"q.bizId != null\"> and r.biz_id = #{q.bizId}</if>"
            + "<if test=\"q.appId != null and q.appId != ''\"> and a.official_account_id = #{q.appId}</if>"
            + "<if test=\"q.appIds != null and q.appIds.size() > 0\"> and a.official_account_id in"
            + "<foreach collection=\"q.appIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></if>" + "</where></script>")
    int countCommonList(@Param("q") AutoReplyQueryParam query);
}
