/*
 * Reads, deletes and updates the per-account sends of mass messages: by message ids, by one
 * message, by app and platform msg id, or by message and account list. IDS and APP_IDS are shared
 * foreach fragments, so every method using them runs as a script and needs a non-empty collection.
 */
package com.kuaike.scrm.dal.official.massMsg.mapper;

import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessageDetail;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMassMessageDetailMapper extends Mapper<OfficialAccountMassMessageDetail> {

    String IDS = "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>";

    String APP_IDS = "<foreach collection=\"appIds\" item=\"a\" open=\"(\" separator=\",\" close=\")\">#{a}</foreach>";

    @Select("<script>select * from official_account_mass_message_detail where mass_message_id in" + IDS + "</script>")
    List<OfficialAccountMassMessageDetail> queryByMassMsgIds(@Param("ids") Collection<Long> ids);

    @Select("select * from official_account_mass_message_detail where mass_message_id = #{massMessageId}")
    List<OfficialAccountMassMessageDetail> queryByMassMsgId(@Param("massMessageId") Long massMessageId);

    /**
     * One send of each message (the first), whose result holds the copyright check.
     */
    @Select("<script>select d.* from official_account_mass_message_detail d join (select min(id) id from"
            + " official_account_mass_message_detail where mass_message_id in" + IDS + " group by mass_message_id) t"
            + " on d.id = t.id</script>")
    List<OfficialAccountMassMessageDetail> queryOneByMassMsgIds(@Param("ids") Collection<Long> ids);

    /**
     * limit 1 returns a single row even if a msgId repeats for the account; null when none
     * matches.
     */
    @Select("select * from official_account_mass_message_detail where app_id = #{appId} and msg_id = #{msgId} limit 1")
    OfficialAccountMassMessageDetail getByMsgId(@Param("appId") String appId, @Param("msgId") String msgId);

    /**
     * Returns only the platform msg ids, not whole rows, for the message's sends to the listed
     * accounts.
     */
    @Select("<script>select msg_id from official_account_mass_message_detail where mass_message_id = #{massMessageId}"
            + " and app_id in" + APP_IDS + "</script>")
    List<String> getByMassMsgIdAndAppIds(@Param("massMessageId") Long massMessageId, @Param("appIds") Collection<String> appIds);

    /**
     * Removes the sends to the listed accounts only; the same message's rows for other accounts
     * stay.
     */
    @Delete("<script>delete from official_account_mass_message_detail where mass_message_id = #{massMessageId}"
            + " and app_id in" + APP_IDS + "</script>")
    int delByMassMsgIdAndAppIds(@Param("massMessageId") Long massMessageId, @Param("appIds") Collection<String> appIds);

    /**
     * Sets one status on every listed row and refreshes update_time; returns the number of rows
     * changed.
     */
    @Update("<script>update official_account_mass_message_detail set send_status = #{status}, update_time = now()"
            + " where id in" + IDS + "</script>")
    int changeSendStatus(@Param("ids") Collection<Long> ids, @Param("status") String status);
}
