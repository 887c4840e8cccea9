/*
 * Reads help records of official_acti_result: a filtered list for one task or helper, per-task and
 * per-activity counts, and a paged list joined with each fan's profile. countRsing turns the
 * grouped rows of countByActi into an activity-id-to-count map, in which activities with no
 * records are absent rather than mapped to 0.
 */
package com.kuaike.scrm.dal.official.fission.mapper;

import com.kuaike.common.sqlbuilder.dto.PageDto;
import com.kuaike.scrm.dal.official.fission.dto.OfficialActiResultDto;
import com.kuaike.scrm.dal.official.fission.entity.OfficialActiResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

import tk.mybatis.mapper.common.Mapper;

public interface OfficialActiResultMapper extends Mapper<OfficialActiResult> {

    /**
     * taskOpenId and attentionOpenId are left out of the filter when null
     */
    @Select("<script>select * from official_acti_result where acti_id = #{actiId} and app_id = #{appId}"
            + "<if test=\"taskOpenId != null\"> and task_open_id = #{taskOpenId}</if>"
            + "<if test=\"attentionOpenId != null\"> and attention_open_id = #{attentionOpenId}</if> order by id</script>")
    List<OfficialActiResult> queryResult(@Param("actiId") Long actiId, @Param("appId") String appId,
            @Param("taskOpenId") String taskOpenId, @Param("attentionOpenId") String attentionOpenId);

    /**
     * Counts the helpers recorded for one fan's task, the same rows queryResult returns with
     * taskOpenId set and attentionOpenId null.
     */
    @Select("select count(*) from official_acti_result where acti_id = #{actiId} and app_id = #{appId}"
            + " and task_open_id = #{taskOpenId}")
    int countResult(@Param("actiId") Long actiId, @Param("appId") String appId, @Param("taskOpenId") String taskOpenId);

    /**
     * Each returned map has the keys acti_id and cnt, taken from the column aliases; actiIds must
     * hold at least one id for the in list.
     */
    @Select("<script>select acti_id, count(*) cnt from official_acti_result where acti_id in "
            + "<foreach collection=\"actiIds\" item=\"i\" open=\"(\" separator=\",\" close=\")\">#{i}</foreach>"
            + " group by acti_id</script>")
    List<Map<String, Object>> countByActi(@Param("actiIds") Collection<Long> actiIds);

    /**
     * activity id -> number of fans gained (helpers recorded)
     */
    default Map<Long, Integer> countRsing(Collection<Long> actiIds) {
        // acti_id is parsed from its string form, so any type the driver returns for it works: a
        // row with acti_id 12 and cnt 5 becomes the entry 12 -> 5.
        Map<Long, Integer> result = new HashMap<>();
        countByActi(actiIds).forEach(m -> result.put(Long.valueOf(m.get("acti_id").toString()),
                ((Number) m.get("cnt")).intValue()));
        return result;
    }

    /**
     * The join to official_acti keeps only results whose activity uses the given template; the
     * left join leaves nickname and head_img_url null for fans missing from official_account_fans.
     * Paging applies only when pageDto is set.
     */
    @Select("<script>select r.id, r.acti_id, r.app_id, r.attention_open_id, f.nickname, f.head_img_url, r.task_open_id,"
            + " r.attention_time from official_acti_result r join official_acti a on a.id = r.acti_id"
            + " left join official_account_fans f on f.app_id = r.app_id and f.open_id = r.attention_open_id"
            + " where r.acti_id = #{actiId} and a.template = #{template} order by r.id desc"
            + "<if test=\"pageDto != null\"> limit #{pageDto.offset}, #{pageDto.pageSize}</if></script>")
    List<OfficialActiResultDto> queryList(@Param("actiId") Long actiId, @Param("template") String template,
            @Param("pageDto") PageDto pageDto);

    /**
     * Counts over the same activity join and filters as queryList, without the fan-profile join.
     */
    @Select("select count(*) from official_acti_result r join official_acti a on a.id = r.acti_id"
            + " where r.acti_id = #{actiId} and a.template = #{template}")
    Integer countList(@Param("actiId") Long actiId, @Param("template") String template);
}
