/*
 * Manages mass messages in official_account_mass_message. A filtered list and its count share
 * QUERY_WHERE, and queryWaitingSendMsg returns the messages that are due. The update methods
 * change a status, soft-delete a message, or append an account to the fail or success list.
 * Soft-deleted rows drop out of the filtered and due reads, while getByIds fetches by id
 * regardless.
 */
package com.kuaike.scrm.dal.official.massMsg.mapper;

import com.kuaike.scrm.dal.official.massMsg.dto.MassMessageQueryParam;
import com.kuaike.scrm.dal.official.massMsg.entity.OfficialAccountMassMessage;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialAccountMassMessageMapper extends Mapper<OfficialAccountMassMessage> {

    /**
     * appIds become or-joined like tests on the comma-wrapped app_ids, so appIds [x, y] keep a
     * message whose app_ids is ",y,z,". textContent matches send_condition, or the material ids
     * when those are also given, grouped in parentheses so the or stays local. materialIds alone
     * adds no filter, because its test sits inside the textContent check.
     */
    String QUERY_WHERE = "<where> is_deleted = 0"
            + "<if test=\"param.id != null\"> and id = #{param.id}</if>"
            + "<if test=\"param.sendStatus != null and param.sendStatus != ''\"> and send_status = #{param.sendStatus}</if>"
            + "<if test=\"param.materialType != null and param.materialType != ''\"> and material_type = #{param.materialType}</if>"
            + "<if test=\"param.creatorId != null\"> and creator_id = #{param.creatorId}</if>"
            + "<if test=\"param.sendStartTime != null\"> and send_time &gt;= #{param.sendStartTime}</if>"
            + "<if test=\"param.sendEndTime != null\"> and send_time &lt;= #{param.sendEndTime}</if>"
            + "<if test=\"param.appIds != null and param.appIds.size() > 0\"> and <foreach collection=\"param.appIds\" item=\"a\""
            + " open=\"(\" separator=\" or \" close=\")\">app_ids like concat('%,', #{a}, ',%')</foreach></if>"
            + "<if test=\"param.textContent != null and param.textContent != ''\"> and (send_condition like concat('%', #{param.textContent}, '%')"
            + "<if test=\"param.materialIds != null and param.materialIds.size() > 0\"> or material_id in <foreach collection=\"param.materialIds\""
            + " item=\"m\" open=\"(\" separator=\",\" close=\")\">#{m}</foreach></if>)</if></where>";

    /**
     * Sorts by send_time descending unless descendOrderBySendTime is set to a value other than 1,
     * which gives ascending order; id desc orders rows with equal send times.
     */
    @Select("<script>select * from official_account_mass_message" + QUERY_WHERE + " order by send_time "
            + "<if test=\"param.descendOrderBySendTime == null or param.descendOrderBySendTime == 1\">desc</if>, id desc"
            + "<if test=\"param.pageDto != null\"> limit #{param.pageDto.offset}, #{param.pageDto.pageSize}</if></script>")
    List<OfficialAccountMassMessage> queryList(@Param("param") MassMessageQueryParam param);

    /**
     * Same QUERY_WHERE as queryList, so the total matches the unpaged list.
     */
    @Select("<script>select count(*) from official_account_mass_message" + QUERY_WHERE + "</script>")
    Integer count(@Param("param") MassMessageQueryParam param);

    /**
     * No is_deleted test; ids must be non-empty for the in list.
     */
    @Select("<script>select * from official_account_mass_message where id in"
            + "<foreach collection=\"ids\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach></script>")
    List<OfficialAccountMassMessage> getByIds(@Param("ids") Collection<Long> ids);

    /**
     * Messages waiting to be sent whose send time has come.
     */
    @Select("select * from official_account_mass_message where is_deleted = 0 and send_status = 'WAITTING_SEND'"
            + " and send_time <= #{now} order by send_time")
    List<OfficialAccountMassMessage> queryWaitingSendMsg(@Param("now") Date now);

    /**
     * Sets the status by id whatever the current status is; returns the number of rows changed.
     */
    @Update("update official_account_mass_message set send_status = #{status}, update_time = now() where id = #{id}")
    int changeSendStatus(@Param("status") String status, @Param("id") Long id);

    /**
     * Soft delete: the row stays, but QUERY_WHERE and queryWaitingSendMsg skip it from then on.
     */
    @Update("update official_account_mass_message set is_deleted = 1, update_time = now() where id = #{id}")
    int logicalDel(@Param("id") Long id);

    /**
     * Adds the app to the comma-wrapped fail list (",a,b,").
     */
    @Update("update official_account_mass_message set fail_apps = concat(ifnull(nullif(fail_apps, ''), ','), #{appId}, ',')"
            + " where id = #{id}")
    int updateFailApps(@Param("id") Long id, @Param("appId") String appId);

    /**
     * Works like updateFailApps on the success list: a null or empty value starts from ",", so
     * appending a gives ",a," and then b gives ",a,b,".
     */
    @Update("update official_account_mass_message set success_apps = concat(ifnull(nullif(success_apps, ''), ','), #{appId}, ',')"
            + " where id = #{id}")
    int updateSuccessApps(@Param("id") Long id, @Param("appId") String appId);
}
