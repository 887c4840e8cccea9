/*
 * Reads keyword auto-replies by joining each word to its reply and to the reply's live account
 * links, so one row stands for one keyword on one account. The list and count queries repeat the
 * same where text. The delete here marks only the words, leaving the reply and its links to the
 * other reply mappers.
 */
package com.kuaike.scrm.dal.official.reply.mapper;

import com.kuaike.scrm.dal.official.reply.dto.KeywordAutoReplyDto;
import com.kuaike.scrm.dal.official.reply.dto.KeywordAutoReplyQueryParam;
import com.kuaike.scrm.dal.official.reply.entity.LogicAutoReplyWord;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface LogicAutoReplyWordMapper extends Mapper<LogicAutoReplyWord> {

    /**
     * Only live links join; words and replies are filtered on is_deleted in each where clause. For
     * example, a reply with 2 live keywords on 3 accounts gives 6 rows.
     */
    String KEYWORD_FROM = " from logic_auto_reply_word w join logic_auto_reply r on r.id = w.auto_reply_id"
            + " join logic_auto_reply_official_account a on a.auto_reply_id = r.id and a.is_deleted = 0";

    /**
     * Renames w.id, key_word and type to wid, keyword and match_way, and the account id to app_id,
     * to fill KeywordAutoReplyDto.
     */
    String KEYWORD = "select r.id, r.biz_id, r.corp_id, r.relation_type, r.reply_type, r.message, a.official_account_id as app_id,"
            + " r.create_by, r.update_by, r.create_time, r.update_time, w.id as wid, w.key_word as keyword,"
            + " w.type as match_way, w.question" + KEYWORD_FROM;

    /**
     * Marks every word of one reply deleted and returns how many words changed.
     */
    @Update("update logic_auto_reply_word set is_deleted = 1, update_by = #{operatorId} where auto_reply_id = #{autoReplyId}")
    int logicDeleteByAutoReplyId(@Param("autoReplyId") Long autoReplyId, @Param("operatorId") Long operatorId);

    /**
     * The live keyword auto-replies matching the query, with their keywords.
     */
    @Select("<script>" + KEYWORD + "<where> w.is_deleted = 0 and r.is_deleted = 0 and r.relation_type = #{q.relationType} and r.reply_type = #{q.replyType}"
            + "<if test=\"q.bizId != null\"> and r.biz_id = #{q.bizId}</if>"
            + "<if test=\"q.appId != null and q.appId != ''\"> and a.official_account_id = #{q.appId}</if>"
            + "<if test=\"q.appIds != null and q.appIds.size() > 0\"> and a.official_account_id in"
            + "<foreach collection=\"q.appIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></if>"
            + "<if test=\"q.keyword != null and q.keyword != ''\"> and w.key_word like concat('%', #{q.keyword}, '%')</if>" + "</where>"
            + " order by w.id <if test=\"q.sort == 'asc'\">asc</if><if test=\"q.sort != 'asc'\">desc</if>"
            + "<if test=\"q.pageDto != null\"> limit #{q.pageDto.offset}, #{q.pageDto.pageSize}</if>" + "</script>")
    List<KeywordAutoReplyDto> queryKeywordList(@Param("q") KeywordAutoReplyQueryParam query);

    /**
     * Counts keyword-account rows, not replies, under queryKeywordList's filters. The keyword
     * filter is a substring LIKE, so % or _ in it act as wildcards. A null relationType or
     * replyType matches nothing.
     */
    @Select("<script>select count(*)" + KEYWORD_FROM + "<where> w.is_deleted = 0 and r.is_deleted = 0 and r.relation_type = #{q.relationType} and r.reply_type = #{q.replyType}"
            + "<if test=\"q.bizId != null\"> and r.biz_id = #{q.bizId}</if>"
            + "<if test=\"q.appId != null and q.appId != ''\"> and a.official_account_id = #{q.appId}</if>"
            + "<if test=\"q.appIds != null and q.appIds.size() > 0\"> and a.official_account_id in"
            + "<foreach collection=\"q.appIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></if>"
            + "<if test=\"q.keyword != null and q.keyword != ''\"> and w.key_word like concat('%', #{q.keyword}, '%')</if>" + "</where></script>")
    int countKeywordList(@Param("q") KeywordAutoReplyQueryParam query);

    /**
     * The live keyword auto-replies of the account with exactly this keyword.
     */
    @Select(KEYWORD + " where w.is_deleted = 0 and r.is_deleted = 0 and a.official_account_id = #{appId} and w.key_word = #{keyword}")
    List<KeywordAutoReplyDto> queryExistKeyword(@Param("appId") String appId, @Param("keyword") String keyword);

    /**
     * Returns one keyword-account row of the reply, or null. When the reply has several keywords
     * or accounts, which row comes back is not defined.
     */
    @Select(KEYWORD + " where r.id = #{id} and w.is_deleted = 0 and r.is_deleted = 0 limit 1")
    KeywordAutoReplyDto getKeywordAutoReplyById(@Param("id") Long id);
}
