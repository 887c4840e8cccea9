/*
 * Reads and updates fission tasks in official_acti_task: single lookups that take the newest row
 * by id, per-activity completion counts, and a searchable paged list whose query and count share
 * LIST_FROM and LIST_WHERE. queryComplementMap turns the grouped rows of countComplement into an
 * activity-to-count map. updatetaskStatusWhenAddress moves a fan's waiting tasks forward once an
 * address has been given.
 */
package com.kuaike.scrm.dal.official.fission.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.fission.dto.OfficialActiTaskDto;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiTask;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialActiTaskMapper extends Mapper<OfficialActiTask> {

    /**
     * query is tried as a substring of the nickname and of the extended name, and as an exact open
     * id or mobile. These tests are or-joined inside parentheses so they do not loosen the acti_id
     * and template tests. For example, query 138 finds a nickname containing 138 but a mobile only
     * if it equals 138.
     */
    String LIST_WHERE = " where t.acti_id = #{actiId} and a.template = #{template}"
            + "<if test=\"query != null and query != ''\"> and (f.nickname like concat('%', #{query}, '%')"
            + " or t.open_id = #{query} or e.name like concat('%', #{query}, '%') or e.mobile = #{query})</if>"
            + "<if test=\"status != null\"> and t.status = #{status}</if>";

    /**
     * Fan profile and extended rows are left-joined so tasks show up without them; LIST_WHERE uses
     * the aliases t, a, f and e defined here, so the two fragments only work together.
     */
    String LIST_FROM = " from official_acti_task t join official_acti a on a.id = t.acti_id"
            + " left join official_account_fans f on f.app_id = t.app_id and f.open_id = t.open_id"
            + " left join official_fans_extend e on e.app_id = t.app_id and e.open_id = t.open_id";

    /**
     * The fan's newest task in that activity when several exist; null if there is none.
     */
    @Select("select * from official_acti_task where acti_id = #{actiId} and app_id = #{appId} and open_id = #{openId}"
            + " order by id desc limit 1")
    OfficialActiTask queryTask(@Param("actiId") Long actiId, @Param("appId") String appId, @Param("openId") String openId);

    /**
     * the fan's latest task, in the given activity when actiId is set
     */
    @Select("<script>select * from official_acti_task where app_id = #{appId} and open_id = #{openId}"
            + "<if test=\"actiId != null\"> and acti_id = #{actiId}</if> order by id desc limit 1</script>")
    OfficialActiTask querylastTask(@Param("actiId") Long actiId, @Param("appId") String appId, @Param("openId") String openId);

    /**
     * For example, phaseNum 2 counts tasks with completed_phase_num of 2 or more; rows where it is
     * null are not counted.
     */
    @Select("select count(*) from official_acti_task where acti_id = #{actiId} and completed_phase_num >= #{phaseNum}")
    int countCompletePhaseGte(@Param("actiId") Long actiId, @Param("phaseNum") Integer phaseNum);

    /**
     * Groups tasks with status above 0 by activity; actiIds must be non-empty for the in list.
     */
    @Select("<script>select acti_id, count(*) cnt from official_acti_task where status &gt; 0 and acti_id in "
            + "<foreach collection=\"actiIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>"
            + " group by acti_id</script>")
    List<Map<String, Object>> countComplement(@Param("actiIds") Collection<Long> actiIds);

    /**
     * activity id -> number of its completed tasks
     */
    default Map<Long, Integer> queryComplementMap(Collection<Long> actiIds) {
        // acti_id is read as a Number here; rows (7, 3) give 7 -> 3, and activities without such
        // tasks are missing from the map rather than 0.
        Map<Long, Integer> result = new HashMap<>();
        countComplement(actiIds).forEach(m -> result.put(((Number) m.get("acti_id")).longValue(),
                ((Number) m.get("cnt")).intValue()));
        return result;
    }

    /**
     * The alias complete_phase_num lets the column fill OfficialActiTaskDto.completePhaseNum;
     * paging applies only when pageDto is set.
     */
    @Select("<script>select t.id, t.acti_id, t.app_id, t.open_id, f.nickname, f.head_img_url, t.status, t.amount,"
            + " t.phase_goals, t.completed_phase_num complete_phase_num, t.has_reward, t.odd_no, e.name, e.mobile,"
            + " e.province, e.city, e.address, t.create_time" + LIST_FROM + LIST_WHERE + " order by t.id desc"
            + "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialActiTaskDto> queryList(@Param("actiId") Long actiId, @Param("query") String query,
            @Param("status") Integer status, @Param("template") String template, @Param("pageDto") PageDto pageDto);

    /**
     * Same FROM and WHERE as queryList, so the total matches the unpaged list.
     */
    @Select("<script>select count(*)" + LIST_FROM + LIST_WHERE + "</script>")
    Integer countList(@Param("actiId") Long actiId, @Param("query") String query, @Param("status") Integer status,
            @Param("template") String template);

    /**
     * the fan gave an address: completed tasks waiting for it move on to "not mailed"
     */
    @Update("update official_acti_task set status = 3, update_time = now() where app_id = #{appId}"
            + " and open_id = #{openId} and status in (1, 2)")
    int updatetaskStatusWhenAddress(@Param("appId") String appId, @Param("openId") String openId);
}
