/*
 * Reads official_account_message rows, each tied to an appId, an openId and a userId.
 * queryUserTalkedFans lists the distinct (appId, openId) pairs a user has messages with. Those
 * pairs can be passed to queryFansLatestMsg, which groups by fan, takes max(id) and joins back to
 * return each fan's newest row with that user. It needs a non-empty fans collection.
 */
package com.kuaike.scrm.dal.official.base.mapper;

import com.kuaike.scrm.dal.official.base.dto.AppIdOpenIdDto;
import com.kuaike.scrm.dal.official.base.entity.OfficialAccountMessage;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMessageMapper extends Mapper<OfficialAccountMessage> {

    /**
     * Returns true when at least one row has this msgId, and false otherwise.
     */
    @Select("select count(*) > 0 from official_account_message where msg_id = #{msgId}")
    boolean existsWithMsgId(@Param("msgId") Long msgId);

    /**
     * The fans a staff member has exchanged messages with, in the given accounts.
     */
    @Select("<script>select distinct app_id, open_id from official_account_message where user_id = #{userId}"
            + " and app_id in <foreach collection=\"appIds\" item=\"a\" open=\"(\" separator=\",\" close=\")\">#{a}</foreach></script>")
    List<AppIdOpenIdDto> queryUserTalkedFans(@Param("appIds") Collection<String> appIds, @Param("userId") Long userId);

    /**
     * The latest message of each fan with this staff member.
     */
    @Select("<script>select m.* from official_account_message m join (select max(id) id from official_account_message"
            + " where user_id = #{userId} and <foreach collection=\"fans\" item=\"f\" open=\"(\" separator=\" or \" close=\")\">"
            + "(app_id = #{f.appId} and open_id = #{f.openId})</foreach> group by app_id, open_id) t on m.id = t.id</script>")
    List<OfficialAccountMessage> queryFansLatestMsg(@Param("userId") Long userId, @Param("fans") Collection<AppIdOpenIdDto> fans);

    /**
     * The fan's newest row by id across all users, or null when the fan has none.
     */
    @Select("select * from official_account_message where open_id = #{openId} and app_id = #{appId} order by id desc limit 1")
    OfficialAccountMessage queryLatestByOpenIdAppId(@Param("openId") String openId, @Param("appId") String appId);
}
